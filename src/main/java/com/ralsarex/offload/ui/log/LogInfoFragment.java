/*
 * Shows a log list inside a fragment. Once the host activity exists, it reads LogEntity records
 * from FileLog and binds them to the list through a LogEntityAdapter. refresh lets callers redraw
 * the list after they change its backing data in place.
 */
package com.ralsarex.offload.ui.log;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.entity.local.CheckInfo;
import com.ralsarex.offload.server.procedure.FileLog;
import com.ralsarex.offload.server.procedure.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * log记录window
 */
public class LogInfoFragment extends Fragment {

    private LogInfoAdapter adapter;

    private ListView lvLog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// attachToRoot is false because the fragment machinery adds the returned view to the container
	// itself.
	return inflater.inflate(R.layout.fg_log_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	    // Runs here rather than in onCreateView, because getView() only returns the inflated
	    // layout once onCreateView has finished.
	    findLogEntityViews();


    }

    private void findViews() {

	lvLog = (ListView) this.getView().findViewById(R.id.lv_log);

	List<CheckInfo> checkInfos = new ArrayList<CheckInfo>();

	CheckInfo ci = new CheckInfo();
	ci.setLastFlowRate(10);
	ci.setCurrentFlowRate(100);
	checkInfos.add(ci);

	ci = new CheckInfo();
	ci.setLastFlowRate(10);
	ci.setCurrentFlowRate(1000);
	checkInfos.add(ci);

	ci = new CheckInfo();
	ci.setLastFlowRate(100);
	ci.setCurrentFlowRate(500);
	checkInfos.add(ci);

	ci = new CheckInfo();
	ci.setLastFlowRate(50);
	ci.setCurrentFlowRate(100);
	checkInfos.add(ci);

	adapter = new LogInfoAdapter(getActivity(), checkInfos);

	lvLog.setAdapter(adapter);

    }

    private void findLogEntityViews() {

	lvLog = (ListView) this.getView().findViewById(R.id.lv_log);

	FileLog fl = new FileLog();

	// The returned list becomes the adapter's backing list, so refresh only shows changes made to
	// this same list.
	List<LogEntity> data = fl.createLogEntities();

	for (LogEntity logEntity : data) {
	    // Prints each entry's time to standard output.
	    System.out.println(logEntity.getTime());
	}

	logEntityAdapter = new LogEntityAdapter(getActivity(), data);

	lvLog.setAdapter(logEntityAdapter);

    }

    /**
     * Null until findLogEntityViews has run.
     */
    LogEntityAdapter logEntityAdapter;
    
    /**
     * Throws if called before onActivityCreated, since logEntityAdapter is set there. It only
     * redraws, so the list itself must have changed in place.
     */
    public void refresh(){
		logEntityAdapter.notifyDataSetChanged();
    }
    
   
}
