/*
 * Runs the startup hot-update before handing off to MainActivity. Once the privacy callback
 * agrees, a worker thread fetches the remote version text and compares it with the version saved
 * through FileHelper. Equal versions go straight to MainActivity; otherwise the matching zip is
 * downloaded into the app files directory, extracted beside itself, the version saved, and
 * MainActivity started with the resource path and version as extras. Worker threads share conn,
 * code, fileSize and downLoadFileSize with a main-thread Handler that turns sendMsg codes into
 * progress-bar and text updates. Any failure shows a dialog whose retry recreates the activity and
 * reruns the whole flow.
 */
package com.renvador.mubao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.platform.ZwPrivacyListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 热更新流程<br/>
 * 1.请求服务器version文件<br/>
 * 2.下载最新的压缩包<br/>
 * 3.更新version文件并进入游戏<br/>
 */
public class LaunchActivity extends Activity {
    /**
     * Only used to build a logged path in preloadGame.
     */
    private final String  gameUrl = "http://mud/com/hero/index.html";

    //版本文件地址
    public static String VERSION_URL = "https://update-server.example/hotupdate/version.json";
    //本地保存版本号的文件名
    public static String FILENAME = "mud03";
    //压缩包下载地址
    private String zipUrl  = "https://update-server.example/hotupdate/files/";
    private static String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE"};
    String fileEx,fileNa,filename;
    public final static String APP_AGREE = "app_agree";
    private Context mContext;
 //游戏文件本地存放目录
   private String preloadPath =  "/sdcard/mudGame01chongzhizy/";

    /**
     * Set on the version thread in startDownload and read by checkVersion on that same thread
     * right after.
     */
    HttpURLConnection conn = null;
    private View ll_load;
    ProgressBar pb;
    int code = 0;
    private Handler handler;
    /**
     * Written on worker threads and read by the Handler on the main thread. During download they
     * hold HTTP bytes; during unzip they hold extracted bytes against the archive's total
     * uncompressed size.
     */
    int fileSize;
    int downLoadFileSize = 0;
    TextView tv;

    /**
     * Lets worker threads request UI changes, which the Handler applies on the main thread: 0 sets
     * the bar's maximum and progress, 1 updates progress, 2 shows the unzip text.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotupdate);
        mContext = this.getApplicationContext();
        ll_load = findViewById(R.id.ll_load);
        pb = findViewById(R.id.down_pb);
        tv = findViewById(R.id.tv);
        // Created here on the main thread, so it is bound to the main looper even though sendMsg
        // is called from worker threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            pb.setMax(fileSize);
                            pb.setProgress(downLoadFileSize);
                            break;
                        case 1:
                            pb.setProgress(downLoadFileSize);
                            break;
                        case 2:
                            tv.setText("下载完成，正在为您解压！");
                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };


        // The listener's answer decides the path: agreement starts the update flow, refusal ends
        // the process.
        ZwPlatform.getInstance().getPrivacy(this, new ZwPrivacyListener() {
            @Override
            public void isAgree(boolean isAgree) {
                if(isAgree)
                {
                    //同意隐私协议，开始游戏
                    startDownload();
                }else
                {
                    //不同意隐私协议，退出
                    finish();
                    // Killing the process after finish stops any remaining work instead of leaving
                    // it to the system.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    Thread thread;

    /**
     * 热更新开始
     */
    private void startDownload() {
        // The network work runs off the main thread, where Android does not allow network calls.
        thread = new Thread() {

            @Override
            public void run() {
                try {
                    Looper.prepare();
                    URL url = new URL(VERSION_URL);

                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("GET");

                    // Connect timeout is 5000 ms and read timeout 1000 ms, so a slow version
                    // response fails fast into the retry dialog.
                    conn.setConnectTimeout(5 * 1000);

                    conn.setReadTimeout(1 * 1000);

                    code = conn.getResponseCode();// 获取从服务器端返回的code
                    Log.d("热更 --版本文件 code=", code+VERSION_URL);
                    // Runs on this worker thread and relies on conn and code being set just above;
                    // it catches its own exceptions, so the catches here only cover connection
                    // setup.
                    checkVersion();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    showUpdateFailed();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    showUpdateFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    showUpdateFailed();
                }
                Looper.myLooper().quitSafely();// 没有要处理的消息，线程随即结束
                Looper.loop();
            }
        };
        thread.start();



    }

    /**
     * 对比线上和本地版本号，决定直接进入游戏或下载压缩包
     */
    private synchronized void checkVersion() {
        FileHelper fileHelper = new FileHelper(mContext);
        String content = "";
        try {

            // 请求成功
            if (code == HttpURLConnection.HTTP_OK) {
                // 获取服务端返回的内容
                content = ReadStream(conn.getInputStream());
                // The content is the raw response text, so any trailing newline stays part of the
                // version string.
                Log.d("热更 --下载version 线上文件内容=",content);

                // 与本地进行对比
                String res = fileHelper.read(FILENAME);// 本地version文件读取
                Log.d("热更 --本地version文件内容=",res==null?"空":res);
                // A server version of exactly "0.0.0" (after trimming) is treated as equal to the
                // local one. The game then starts from whatever files are already present and
                // downloads nothing.
                if(content.trim().equals("0.0.0"))
                    res=content;

                Log.d("热更 --本地res +content=",res+content);
                // A null value means no saved version could be read, for example on first run, so
                // a full download is needed.
                if (null != res) {
                    // The comparison is exact. For example, "1.0.2\n" against a saved "1.0.2"
                    // counts as different and triggers a new download.
                    Log.d("热更 --本地res +content=",res.equals(content)?"true":"false");
                    // 文件存在判断版本号是否相同
                    if (res.equals(content)) {
                        Log.d("热更--version文件存在 直接进入游戏", content);
                        // 直接进入游戏
                        Intent intent = new Intent();
                        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and removes
                        // this activity, so Back does not return to the launcher.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // preloadPath is resolved the same way as in preloadGame, which points at
                        // the folder a previous unzip filled.
                        intent.setClass(this, MainActivity.class);
                        //设置游戏文件存放路径
                         preloadPath = new File(getFilesDir(), preloadPath).getAbsolutePath() + "/";
                        intent.putExtra("preloadPath", preloadPath);//游戏存放本地路径，这个路径自定义
                        intent.putExtra("version",content);//新包版本号，作为存储本地版本号用
                        startActivity(intent);
                    } else {
                        Log.d("热更--version线上和本地文件不一致 ", res+"+"+content);
                        // The version differs from the saved one, so the archive named after the
                        // new version is fetched.
                        preloadGame(content, fileHelper);
                    }
                } else {
                    Log.d("热更--version文件不存在 下载压缩包",content);
                    // 没有文件直接进行下载
                    preloadGame(content,fileHelper);
                }
            } else {
                // Any HTTP status other than 200 ends the flow in the retry dialog.
                showUpdateFailed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            showUpdateFailed();
        } catch (Exception e) {
            e.printStackTrace();
            showUpdateFailed();
        }
    }

    /**
     * Runs on the version thread. It shows the loading overlay, prepares the target folder, builds
     * the zip URL from the server version and starts the download.
     */
    private void preloadGame(String Version,FileHelper fileHelper) {
        //显示遮罩框
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Views may only be touched on the UI thread, so the overlay change is posted to the main
        // looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ll_load.setVisibility(View.VISIBLE);
            }
        });
        Log.d("热更--version zip下载准备....", Version);
        //为本地游戏文件准备路径
        File targetPath = new File(getFilesDir(), preloadPath);
        Log.d("热更--老的使用路径.", preloadPath+getFileDirByUrl(gameUrl));
        Log.d("热更--新使用路径.", targetPath.getAbsolutePath());
        // A failed mkdirs is only logged. The download then fails when opening the zip file and
        // shows the retry dialog.
        if(!targetPath.exists())
         {   Log.d("热更--存放路径不存在，创建.", targetPath.getAbsolutePath());
             boolean creatdir =targetPath.mkdirs();
             Log.d("热更--存放路径不存在，创建", creatdir ? "成功" : "失败");
         }
        // From here on, preloadPath is an absolute path with a trailing slash. It is where
        // game.zip is written and is the path passed to MainActivity.
        preloadPath = targetPath.getAbsolutePath() + "/";
        Log.d("热更--存放路径存在preloadPath.", preloadPath);

        // For example, a server version "1.2.3" gives the base URL followed by "game1.2.3.zip".
        zipUrl = zipUrl+"game"+Version+".zip";
        // 执行下载
        downloadGameRes(zipUrl, preloadPath,Version, fileHelper);
    }

    /**
     * Downloads the zip to targetPath + "game.zip" on a new thread, reports progress through
     * sendMsg, then unzips on that same thread or shows the failure dialog.
     */
    private void downloadGameRes(final String zipUrl, final String targetPath, final String Version,final FileHelper fileHelper) {
        // 执行zip下载
        final String STR_ZIPTEMP = "game.zip";
        // Single-element arrays let the anonymous Runnable assign these streams, since captured
        // locals must be effectively final.
        final FileOutputStream[] fos = {null};
        final InputStream[] is = {null};
        final String fileName = targetPath + STR_ZIPTEMP;
        Log.d("热更--要下载了zipUrl .", zipUrl);
        Log.d("热更--要下载了targetPath .", targetPath);
        Log.d("热更--要下载了tempZipFileName" , fileName);
        final File file = new File(fileName);

        //文件下载操作
        Runnable down_runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                HttpURLConnection huc = null;
                boolean isSuccess = true;
                try {
                    URL u = new URL(zipUrl);
                    huc = (HttpURLConnection) u.openConnection();
                    // A non-200 response leaves no file stream open and marks the attempt failed.
                    if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is[0] = huc.getInputStream();
                        fos[0] = new FileOutputStream(file);
                        // getContentLength gives -1 when the server sends no length.
                        fileSize = huc.getContentLength();// 根据响应获取文件大小
                        byte[] buf = new byte[4 * 1024];
                        int ch = -1;
                        // Sets the bar maximum before any progress updates arrive.
                        sendMsg(0);
                        while ((ch = is[0].read(buf)) != -1) {
                            fos[0].write(buf, 0, ch);
                            downLoadFileSize += ch;
                            sendMsg(1);// 更新进度条
                        }
                    } else {
                        is[0] = null;
                        isSuccess = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                } finally {
                    // The streams and connection are closed before unzip reads the file, so all
                    // written bytes are on disk.
                    try {
                        if (fos[0] != null) {
                            fos[0].close();
                        }
                        if (is[0] != null) {
                            is[0].close();
                        }
                        if (huc != null) {
                            huc.disconnect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Unzip runs on this download thread, after the finally block has released the
                // file.
                if(isSuccess){
                    // 将文件解压到指定目录
                    sendMsg(2);// 提示解压
                    unzip(file, Version,fileHelper);
                } else {
                    showUpdateFailed();
                }
                Looper.myLooper().quitSafely();// 没有要处理的消息，线程随即结束
                Looper.loop();
            }
        };
        new Thread(down_runnable).start();
    }

    /**
     * 解压文件到指定目录
     */
    private void unzip(File file, final String content, final FileHelper fileHelper) {
        // Reset so progress counts extracted bytes from zero rather than continuing from the
        // downloaded byte count.
        downLoadFileSize = 0;
        //设置解压路径
        final String targetPath = file.getParent() + "/";//压缩包所在目录
        try (InputStream is = new FileInputStream(file.getAbsolutePath());
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            // The canonical form resolves ".." and links, so the per-entry check compares real
            // locations.
            final String canonicalTarget = new File(targetPath).getCanonicalPath();
            ZipEntry ze;
            byte[] buffer = new byte[4096];
            int count;

            // 循环遍历所有的目录和文件，某个条目出错时停止解压，本次更新失败
            while ((ze = zis.getNextEntry()) != null)
            {
                try {
                    // 需要解压到的文件名称赋给 filename
                    String filename = ze.getName();
                    // 实例化 File 并且指定所解压到的位置
                    // 文件存放的全路径+ 压缩包里的文件名
                    File entryFile = new File(targetPath + filename);
                    // An entry resolving outside the target is rejected. For example, "../x.js"
                    // from target /a/b canonicalizes to /a/x.js, which matches neither /a/b nor
                    // /a/b/, so an IOException aborts the whole extraction.
                    String entryPath = entryFile.getCanonicalPath();
                    if (!entryPath.equals(canonicalTarget)
                            && !entryPath.startsWith(canonicalTarget + File.separator)) {
                        throw new IOException("zip entry outside target directory: " + filename);
                    }
                    // Zip directory entries end with "/". They only create the folder and carry no
                    // data.
                    if(filename.endsWith("/")){
                        entryFile.mkdirs();//创建一个目录文件夹
                        continue;
                    }
                     //新建当前文件的父目录
                    File parent = new File(entryFile.getParent());//其实就是压缩包里设置的文件夹
                    if (!parent.exists())
                        parent.mkdirs();//如果没有，则创建该文件夹
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    // 实例化 BufferedOutputStream 并且指定缓冲区
                    // 文件输出流，用于将压缩文件解压到磁盘
                    try (BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length)) {
                        // Recomputed for every file entry by scanning the archive's entry list.
                        // The value is the sum of all entries' uncompressed sizes, so the bar
                        // covers the whole archive.
                        fileSize = (int) getZipTrueSize(file.getAbsolutePath());
                        sendMsg(0);
                        // 由缓冲区写入到文件中去
                        while ((count = zis.read(buffer, 0, buffer.length)) != -1)
                        {
                            bufferOut.write(buffer, 0, count);
                            downLoadFileSize += count;
                            sendMsg(1);
                        }
                        sendMsg(2);
                        bufferOut.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing ends the loop at the first bad entry, so the outer catch treats
                    // the whole update as failed.
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The version is not saved on this path, so the saved and server versions still differ
            // and the next attempt downloads again.
            showUpdateFailed();
            return;
        }
        // 将更新压缩包删除
        file.delete();

        // The version is saved only after every entry has been extracted. If saving throws, the
        // exception is only printed and MainActivity is not started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //设置解压成功，保存版本号
                    fileHelper.save(FILENAME, content);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(LaunchActivity.this, MainActivity.class);
                    intent.putExtra("preloadPath", preloadPath);
                    intent.putExtra("version", content);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    private static String getFileDirByUrl(String url) {
        String dir = url.substring(0, url.lastIndexOf('/') + 1);
        dir = dir.replaceFirst("://", "/");
        dir = dir.replace(":", "#0A");
        return dir;
    }


    /**
     * Reads until read returns 0 or -1, closes the stream, and decodes with the platform default
     * charset.
     */
    public static  String ReadStream(InputStream is) throws Exception {
        byte[] buf;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int length = 1024;
        int len = -1;
        buf = new byte[length];
        while ((len = is.read(buf)) > 0) {
            bos.write(buf, 0, len);
            buf = new byte[length];
        }
        is.close();
        return new String(bos.toByteArray());
    }
    /**
     * Sums the uncompressed sizes listed in the archive. It returns 0 if the file cannot be
     * opened, or the partial sum reached before an IOException.
     */
    public long getZipTrueSize(String filePath) {
        long size = 0;
        try (ZipFile f = new ZipFile(filePath)) {
            Enumeration<? extends ZipEntry> en = f.entries();
            while (en.hasMoreElements()) {
                size += en.nextElement().getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        Log.d("[单机江湖][android]", "onDestroy...");
        super.onDestroy();
    }

    /**
     * Back is consumed here and asks for exit confirmation instead of closing the launcher.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            showCPExitView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCPExitView()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示");
        builder.setMessage("是否退出游戏？");
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create().show();
    }
    /**
     * 热更新失败：提示重试（重新走一遍热更新流程）或退出
     */
    private void showUpdateFailed()
    {
        // Callers are worker threads, so the dialog is built and shown on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
                builder.setTitle("系统提示");
                builder.setMessage("游戏资源更新失败，请检查网络后重试。");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // recreate runs onCreate again, which repeats the privacy check and the
                        // whole update flow with fresh fields.
                        recreate();
                    }
                });
                builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.create().show();
            }
        });
    }
    private void showAgreementDialog()
    {

    }
}
