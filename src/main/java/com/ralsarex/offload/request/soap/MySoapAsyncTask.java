/*
 * Runs a SOAP call on a background thread and hands the parsed result to a UI Handler. When
 * isNeedProgress is set, it also mirrors the task's progress in a status-bar notification.
 * onPreExecute builds that notification, and doInBackground steps the progress from 10 to 100 over
 * ten three-second sleeps before calling SoapMethod. onProgressUpdate redraws the bar, and
 * onPostExecute delivers the result and lets the notification be dismissed. Subclasses supply
 * getData to turn the returned SoapObject into the Result type.
 */
package com.ralsarex.offload.request.soap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralsarex.offload.R;

import java.io.File;

import org.ksoap2.serialization.SoapObject;

/**
 * 异步任务，可在通知栏显示进度
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class MySoapAsyncTask<Params, Progress, Result> extends
	AsyncTask<Params, Integer, Result> {

    /**
     * 进度对话框
     */
    private static class ProgressDialogFactory {
	private static ProgressDialog dialog;

	private ProgressDialogFactory(Context activity) {
	    dialog = new ProgressDialog(activity);
	    dialog.setCancelable(true);
	    dialog.setMessage("正在请求数据，请稍候。。。");
	}

	public static ProgressDialog getInstance(Context activity) {
	    if (dialog == null) {
		new ProgressDialogFactory(activity);
	    }
	    return dialog;
	}

    }

    protected Context context;

    /** SOAP服务器网址 */
    private final String SOAP_BASE_URL;

    /** 名字空间 */
    private final String SOAP_SPACE;

    /** SOAP方法的名字，用来在名字空间内区分 */
    private final String METHOD_NAME;

    /** SOAP参数的名字 */
    private final String PARAM_NAME;

    /** SOAP的返回值的名字 */
    private final String RETURN_NAME;

    /** UI操作的Handler */
    private final Handler uiHandler;

    private static int taskCount = 0;

    /**
     * When false, the manager and notify fields stay null and every notification step is skipped:
     * onPreExecute does not build them, onProgressUpdate returns early, and onPostExecute checks
     * the flag before touching them.
     */
    private final boolean isNeedProgress;

    public MySoapAsyncTask(Context context, String baseURL, String soapSpace,
	    String methodName, String paramName, String returnName,
	    Handler UIHandler, boolean isNeedProgress) {
	super();
	this.context = context;
	this.SOAP_BASE_URL = baseURL;
	this.SOAP_SPACE = soapSpace;
	this.METHOD_NAME = methodName;
	this.PARAM_NAME = paramName;
	this.RETURN_NAME = returnName;
	this.uiHandler = UIHandler;
	this.isNeedProgress = isNeedProgress;
    }

    /**
     * Created in onPreExecute only when isNeedProgress is true, then reused by onProgressUpdate
     * and onPostExecute.
     */
    private NotificationManager manager;
    private Notification notify;

    /* （非Javadoc）
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
	super.onPreExecute();
	taskCount++;

	if (isNeedProgress) {
	    manager = (NotificationManager) context.getSystemService(
		    Context.NOTIFICATION_SERVICE);

	    notify = new Notification();

	    Intent intent = new Intent();
	    PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
		    intent, 0);

	    notify.icon = R.drawable.app_download_task;
	    notify.flags = Notification.FLAG_ONGOING_EVENT;
	    notify.contentIntent = pendIntent;
	    notify.contentView = new RemoteViews(context.getApplicationContext()
		    .getPackageName(), R.layout.notify_progress_hor);
	    // Starts the bar at 0 with a maximum of 100, the scale on which doInBackground publishes
	    // its values.
	    notify.contentView.setProgressBar(R.id.progressbar_hor, 100, 0,
		    false);
	    notify.contentView.setTextViewText(R.id.tv_notify, "offload1.1.apk");
	    // All three notify calls use the same tag and id, so each one updates this single
	    // notification instead of adding a new one.
	    manager.notify("newVersion", 9527, notify);
	}

    }

    /* （非Javadoc）
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Result result) {
	super.onPostExecute(result);
	if (uiHandler != null) {
	    // obtainMessage binds the message to uiHandler, so sendToTarget delivers the result to
	    // that handler's thread; a null result is still sent.
	    Message msg = uiHandler.obtainMessage();
	    msg.obj = result;
	    msg.sendToTarget();
	}
	taskCount--;
	if (isNeedProgress) {
	    // Auto-cancel lets a tap remove the notification once the work has finished, and the
	    // notification is posted again so the changed flags are applied.
	    notify.flags |= Notification.FLAG_AUTO_CANCEL;
	    manager.notify("newVersion", 9527, notify);
	}
    }

    private void openFile(File file) {
	Log.d("OpenFile", file.getName());
	Intent intent = new Intent();
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// 设置intent的Action属性
	intent.setAction(Intent.ACTION_VIEW);
	// 设置intent的data和Type属性。
	intent.setDataAndType(Uri.fromFile(file),
		"application/vnd.android.package-archive");
	// 跳转
	context.startActivity(intent);

    }

    @Override
    protected Result   doInBackground(Params... params) {
	// Each pass sleeps three seconds and then publishes i * 10, so progress reads 10, 20, up to
	// 100 after roughly thirty seconds; only then is the SOAP request made.
	for (int i = 1; i <= 10; i++) {
	    try {
		Thread.sleep(3000);
	    } catch (InterruptedException e) {
		e.printStackTrace();
		// Cancelled: stop here, without the SOAP call.
		return null;
	    }
	    publishProgress((i * 10));

	}
	// Only params[0] is sent as the SOAP parameter, so execute must be given at least one argument
	// or this index fails.
	SoapMethod<Params> sm = new SoapMethod<Params>(SOAP_BASE_URL, SOAP_SPACE,
		METHOD_NAME, PARAM_NAME, RETURN_NAME, params[0]);
	SoapObject soapResult = sm.doSoap();
	// When the call fails, doSoap returns null, and that null is passed through without calling
	// getData.
	return soapResult != null ? getData(soapResult) : null;
    }

    /*
     * （非Javadoc）下载进度条
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
	if (!isNeedProgress) {
	    return;
	}
	// values[0] is the percentage from publishProgress, for example 30 after the third sleep.
	notify.contentView.setProgressBar(R.id.progressbar_hor, 100,
		values[0], false);
	manager.notify("newVersion", 9527, notify);
    }

    /** 用于解析SOAP返回值 */
    protected abstract Result    getData(SoapObject soapObject);

}
