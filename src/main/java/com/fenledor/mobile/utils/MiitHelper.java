/*
 * Requests device identifiers through the Mdid SDK and forwards them to an AppIdsUpdater.
 * getDeviceIds starts the SDK through its reflection helper on Android P and later, or through a
 * direct call before that. Failure codes go to the listener at once, while the identifiers arrive
 * later in OnSupport, which the log text says may run on a worker thread.
 */
package com.fenledor.mobile.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = MiitHelper.class.getSimpleName();

    private AppIdsUpdater _listener;
    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int errCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 通过反射接口来调用
            errCode = CallFromReflect(cxt);
        } else {
            // 直接接口调用
            errCode = DirectCall(cxt);
        }

        // The codes follow the log texts. Unsupported device, config load error, unsupported
        // manufacturer and reflection error each reach onFailed with the same code. The
        // asynchronous code is only logged because results follow in OnSupport, and any other code
        // is ignored.
        if (errCode == 1008612) {
            Log.e(TAG, "不支持的设备");
            _listener.onFailed(1008612);
        } else if (errCode == 1008613) {
            Log.e(TAG, "加载配置文件出错");
            _listener.onFailed(1008613);
        } else if (errCode == 1008611) {
            Log.e(TAG, "不支持的设备厂商");
            _listener.onFailed(1008611);
        } else if (errCode == 1008614) {
            Log.e(TAG, "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (errCode == 1008615) {
            Log.e(TAG, "反射调用出错");
            _listener.onFailed(1008615);
        }
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier returns without calling the listener, so the caller gets neither ids nor
        // a failure. isSupport is never checked, so ids are forwarded even when it is false.
        if (_supplier == null) {
            return;
        }
        String oaid  = _supplier.getOAID();
        String vaid  = _supplier.getVAID();
        String aaid  = _supplier.getAAID();
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid,vaid,aaid);
        }
    }
}
