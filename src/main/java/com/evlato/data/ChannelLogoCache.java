/*
 * Maps channel display names to logo image URLs taken from a built-in table that is parsed once,
 * when the class initializes. The single eager instance is shared through getInstance; the map is
 * filled only in the private constructor and only read afterwards. Each stored URL gets a "?time="
 * suffix holding the construction time in milliseconds, the same value kept in cacheVersion, so
 * the URLs change on every process start. Lookups need an exact name match, except for one
 * substring rule that is checked first.
 */
package com.evlato.data;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class ChannelLogoCache {
    /**
     * Created during class initialization, so the table is parsed on the first access to this
     * class.
     */
    private static ChannelLogoCache instance = new ChannelLogoCache();
    /**
     * Holds the millisecond timestamp taken at construction; stays "" if construction fails before
     * that point.
     */
    public String cacheVersion = "";
    /**
     * Keyed by exact display name; each value is a full URL already carrying the time suffix.
     */
    private HashMap<String, String> logoUrls = new HashMap<>();
    /**
     * Comma-separated entries of the form name#url. The trailing comma yields an empty last item,
     * which the parser skips, and a name that appears twice keeps the URL of its later entry.
     */
    private String defaultLogoData = "安徽卫视#http://s2.starschinalive.com/thumb/180/thumb@240_180.jpg,北京卫视#http://t.live.cntv.cn/imagehd/btv1_01.png,党建频道#http://cdn.gaoqingdianshi.com/images/dangjian_pic.png,东方卫视#http://t.live.cntv.cn/imagehd/dongfang_01.png,东南卫视#http://t.live.cntv.cn/imagehd/dongnan_01.png,广东卫视#http://t.live.cntv.cn/imagehd/guangdong_01.png,广西卫视#http://t.live.cntv.cn/imagehd/guangxi_01.png,甘肃卫视#http://t.live.cntv.cn/imagehd/gansu_01.png,贵州卫视#http://t.live.cntv.cn/imagehd/guizhou_01.png,河北卫视#http://t.live.cntv.cn/imagehd/hebei_01.png,河南卫视#http://t.live.cntv.cn/imagehd/henan_01.png,黑龙江卫视#http://t.live.cntv.cn/imagehd/heilongjiang_01.png,湖北卫视#http://t.live.cntv.cn/imagehd/hubei_01.png,吉林卫视#http://t.live.cntv.cn/imagehd/jilin_01.png,江西卫视#http://t.live.cntv.cn/imagehd/jiangxi_01.png,重庆卫视#http://t.live.cntv.cn/imagehd/chongqing_01.png,辽宁卫视#http://s2.starschinalive.com/thumb/213/thumb@240_180.jpg,旅游卫视#http://t.live.cntv.cn/imagehd/travel_01.png,内蒙古卫视#http://t.live.cntv.cn/imagehd/neimenggu_01.png,宁夏卫视#http://t.live.cntv.cn/imagehd/ningxia_01.png,青海卫视#http://t.live.cntv.cn/imagehd/qinghai_01.png,山东卫视#http://t.live.cntv.cn/imagehd/shandong_01.png,山东教育卫视#http://t.live.cntv.cn/imagehd/sdetv_01.png,深圳卫视#http://t.live.cntv.cn/imagehd/shenzhen_01.png,陕西卫视#http://t.live.cntv.cn/imagehd/shan3xi_01.png,山西卫视#http://t.live.cntv.cn/imagehd/shan1xi_01.png,四川卫视#http://t.live.cntv.cn/imagehd/sichuan_01.png,天津卫视#http://live.stream.tvmcloud.com/picture/TianJinHD.jpg,西藏卫视#http://t.live.cntv.cn/imagehd/xizang_01.png,厦门卫视#http://t.live.cntv.cn/imagehd/xiamen_01.png,新疆卫视#http://t.live.cntv.cn/imagehd/xinjiang_01.png,香港卫视#http://t.live.cntv.cn/imagehd/xianggangweishi_01.png,云南卫视#http://t.live.cntv.cn/imagehd/yunnan_01.png,CCTV-5体育#http://t.live.cntv.cn/imagehd/cctv5_01.png,CCTV-5+体育赛事#http://t.live.cntv.cn/imagehd/cctv5plus_01.png,足球24小时轮播#http://t.live.cntv.cn/imagehd/tiyuip9_01.png,冰雪24小时轮播#http://t.live.cntv.cn/imagehd/tiyuip7_01.png,篮球24小时轮播#http://t.live.cntv.cn/imagehd/tiyuip8_01.png,综合教育频道#http://t.live.cntv.cn/imagehd/cetv1_01.png,继续教育频道#http://t.live.cntv.cn/imagehd/cetv1_01.png,人文教育频道#http://t.live.cntv.cn/imagehd/cetv1_01.png,智慧教育频道#http://t.live.cntv.cn/imagehd/cetv4_01.png,CCTV-1综合#http://t.live.cntv.cn/imagehd/cctv1_01.png,CCTV-2财经#http://t.live.cntv.cn/imagehd/cctv2_01.png,CCTV-3综艺#http://t.live.cntv.cn/imagehd/cctv3_01.png,CCTV-4中文国际#http://t.live.cntv.cn/imagehd/cctv4_01.png,CCTV-4中文国际(美)#http://t.live.cntv.cn/imagehd/cctvamerica_01.png,CCTV-5体育#http://t.live.cntv.cn/imagehd/cctv5_01.png,CCTV5+体育赛事#http://t.live.cntv.cn/imagehd/cctv5plus_01.png,CCTV-6电影#http://t.live.cntv.cn/imagehd/cctv6_01.png,CCTV-7军事农业#http://t.live.cntv.cn/imagehd/cctv7_01.png,CCTV-8电视剧#http://t.live.cntv.cn/imagehd/cctv8_01.png,CCTV-9纪录#http://t.live.cntv.cn/imagehd/cctvjilu_01.png,CCTV-10科教#http://t.live.cntv.cn/imagehd/cctv10_01.png,CCTV-11戏曲#http://t.live.cntv.cn/imagehd/cctv11_01.png,CCTV-12社会与法#http://t.live.cntv.cn/imagehd/cctv12_01.png,CCTV-13新闻#http://t.live.cntv.cn/imagehd/cctv13_01.png,CCTV-14少儿#http://t.live.cntv.cn/imagehd/cctvchild_01.png,CCTV-15音乐#http://t.live.cntv.cn/imagehd/cctv15_01.png,CCTV新科动漫#http://t.live.cntv.cn/imagehd/xinkedongman_01.png,北京文艺#http://t.live.cntv.cn/imagehd/btv2_01.png,北京科教#http://t.live.cntv.cn/imagehd/btv3_01.png,北京影视#http://t.live.cntv.cn/imagehd/btv5_01.png,北京财经#http://t.live.cntv.cn/imagehd/btv5_01.png,北京生活#http://t.live.cntv.cn/imagehd/btv7_01.png,北京青少#http://t.live.cntv.cn/imagehd/btv8_01.png,北京新闻#http://t.live.cntv.cn/imagehd/btv9_01.png,滨海新闻综合#http://t.live.cntv.cn/imagehd/tianjinbh_01.png,滨海都市生活#http://t.live.cntv.cn/imagehd/tianjinbh2_01.png,成都新闻综合#http://t.live.cntv.cn/imagehd/cdtv1_01.png,成都公共#http://t.live.cntv.cn/imagehd/cdtv5_01.png,厦门一套#http://t.live.cntv.cn/imagehd/xiamen1_01.png,厦门二套#http://t.live.cntv.cn/imagehd/xiamen2_01.png,厦门三套#http://t.live.cntv.cn/imagehd/xiamen3_01.png,厦门四套#http://t.live.cntv.cn/imagehd/xiamen4_01.png,新疆维语综合频道#http://t.live.cntv.cn/imagehd/tsxjtv2_01.png,新疆哈语综合频道#http://t.live.cntv.cn/imagehd/tsxjtv3_01.png,新疆维语综艺频道#http://t.live.cntv.cn/imagehd/tsxjtv5_01.png,新疆哈语综艺频道#http://t.live.cntv.cn/imagehd/tsxjtv8_01.png,新疆维语经济生活频道#http://t.live.cntv.cn/imagehd/tsxjtv9_01.png,湖南卫视#http://live.stream.tvmcloud.com/picture/HuNanHD.jpg,浙江卫视#http://s2.starschinalive.com/thumb/187/thumb@240_180.jpg,兵团卫视#http://live.stream.tvmcloud.com/picture/BingTuanTV.jpg,江苏卫视#http://s2.starschinalive.com/thumb/185/thumb@240_180.jpg,中国气象#http://t.91kds.com/tb/cctv-zgqx.jpg,中国教育1#http://live.stream.tvmcloud.com/picture/CETV1.jpg,中国教育2#http://live.stream.tvmcloud.com/picture/CETV2.jpg,中国教育3#http://live.stream.tvmcloud.com/picture/CETV3.jpg,中国教育4#http://live.stream.tvmcloud.com/picture/CETVSky.jpg,CCTV-第一剧场#http://t.91kds.com/tb/cctv.png,CCTV-国防军事#http://s2.starschinalive.com/thumb/343/thumb@240_180.jpg,CCTV-世界地理#http://t.live.cntv.cn/imagehd/dili_01.png,CCTV-NEWS#http://s2.starschinalive.com/thumb/149/thumb@240_180.jpg,CCTV-发现之旅#http://t.live.cntv.cn/imagehd/cctvfxzl_01.png,CCTV-第一剧场#http://t.91kds.com/tb/cctv.png,CCTV-风云足球#http://live.stream.tvmcloud.com/picture/CCTVFYJC.jpg,";

    private ChannelLogoCache() {
        try {
            // The map is always empty at this point because the constructor runs once per
            // instance, so this check never skips the fill.
            if (logoUrls.isEmpty()) {
                cacheVersion = System.currentTimeMillis() + "";
                for (String item : defaultLogoData.split(",")) {
                    if (TextUtils.isEmpty(item)) continue;
                    // Splits on every '#'; an item without '#' is skipped, and only the first two
                    // parts are used, so any text after a second '#' is dropped.
                    String[] tmpArr = item.split("#");
                    if (tmpArr == null || tmpArr.length <= 1) continue;
                    // For example, item "X#u" with cacheVersion "123" maps "X" to "u?time=123".
                    logoUrls.put(tmpArr[0], tmpArr[1] + "?time=" + cacheVersion);
                }
            }
        } catch (Exception e) {
            // A failure part way through leaves the entries already added in the map.
            Logger.debugLog("init error:" + Log.getStackTraceString(e));
        }
    }

    public static ChannelLogoCache getInstance() {
        return instance;
    }

    /**
     * Returns "" for a null, empty or unknown name; stored values are concatenated strings, so a
     * match never yields null.
     */
    public String getLogoUrl(String name) {
        String result = "";
        if (TextUtils.isEmpty(name)) {
            return result;
        }

        // Any name that contains this text, even with extra characters around it, gets this fixed
        // URL without the time suffix, unlike the map entry stored under the exact same name.
        if (name.contains("党建频道")) {
            return "http://cdn.gaoqingdianshi.com/images/dangjian_pic.png";
        }

        // The match is exact and case-sensitive, so near variants are separate keys; the table
        // holds both "CCTV-5+体育赛事" and "CCTV5+体育赛事" as distinct entries.
        if (logoUrls.containsKey(name)) {
            result = logoUrls.get(name);
            Logger.debugLog("find:" + result + " name:" + name);
            return result;
        }
        Logger.debugLog("not match:" + name);
        return result;
    }
}
