/*
 * Static ad IDs and app name; assign them before initPangle reads them.
 */
package galveria.Ads;

public class PangleId {

     public static String appId;//穿山甲ID
     public static  String appName;//APP的名字
     public static  String rewardVideo_CodeId;//激励视频CODEID
}
