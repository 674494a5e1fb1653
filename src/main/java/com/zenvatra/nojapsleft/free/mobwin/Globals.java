/*
 * Static settings; NeedDepthBuffer picks the EGL config in DemoGLSurfaceView.
 */
package com.zenvatra.nojapsleft.free.mobwin;

class Globals {
    public static boolean DownloadToSdcard = true;
    public static boolean NeedDepthBuffer = false;
    public static String DataDownloadUrl = "pcn";
    public static String ApplicationName = "NoJapsLeft";
}
