/*
 * Runs one SOAP call in the background and posts the parsed result to a UI Handler. The server
 * address and namespace come from the shared Const settings instead of the constructor.
 * doInBackground builds a SoapMethod, calls it, and passes a non-null response to the subclass's
 * getData. onPostExecute then wraps the result, which may be null, in a Message for the handler.
 */
package com.ralsarex.offload.request.soap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralsarex.offload.global.Const;

import org.ksoap2.serialization.SoapObject;

/**
 * SoapAsyncTask描述<异步线程请求SOAP>
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class SoapAsyncTask<Params, Progress, Result> extends
	AsyncTask<Params, Progress, Result> {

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

    public SoapAsyncTask(Context context, String methodName,
	    String paramName, String returnName, Handler UIHandler) {
	super();
	this.context = context;
	// Both values are read once at construction and kept in final fields for the life of the task.
	this.SOAP_BASE_URL = Const.getInstance().SOAP_BASE_URL;
	this.SOAP_SPACE = Const.getInstance().SOAP_SPACE;
	this.METHOD_NAME = methodName;
	this.PARAM_NAME = paramName;
	this.RETURN_NAME = returnName;
	this.uiHandler = UIHandler;
    }

    /* （非Javadoc）
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
	super.onPreExecute();
	taskCount++;
    }

    /* （非Javadoc）
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Result result) {
	super.onPostExecute(result);
	// A message built with new has no target, so it reaches the handler only through sendMessage;
	// when uiHandler is null the result is dropped.
	Message msg = new Message();
	msg.obj = result;
	if (uiHandler != null) {
	    uiHandler.sendMessage(msg);
	}
	taskCount--;

    }

    /* （非Javadoc）
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Result doInBackground(Params... params) {
	// Only params[0] is sent, so calling execute with no arguments makes this index fail.
	SoapMethod<Params> sm = new SoapMethod<Params>(SOAP_BASE_URL, SOAP_SPACE,
		METHOD_NAME, PARAM_NAME, RETURN_NAME, params[0]);
	SoapObject soapResult = sm.doSoap();
	// getData runs on the background thread, so subclasses must not touch views inside it.
	return  soapResult != null ? getData(soapResult) : null;
    }

    /** 用于解析SOAP返回值 */
    protected abstract Result getData(SoapObject soapObject);

}
