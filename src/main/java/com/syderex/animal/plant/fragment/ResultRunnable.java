/*
 * Applies one loaded page on the UI thread. It appends non-empty data to the fragment's adapter,
 * then ends the pull-to-load state of the action that started the load.
 */
package com.syderex.animal.plant.fragment;

import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.adapter.BaikeListAdapter;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

public final class ResultRunnable implements Runnable {

    final LoadTask loadTask;

    final List data;

    public ResultRunnable(LoadTask loadTask, List data) {
        this.loadTask=loadTask;
        this.data=data;
    }

    @Override
    public final void run() {
        // An empty page adds nothing, but the pull action below is still finished so the loading
        // indicator does not stay open.
        if (!this.data.isEmpty()) {
            BaikeListAdapter adapter = Tab3Fragment.getAdapter(loadTask.fragment);
            if (adapter != null) {
                adapter.addData(data);
            }
        }

        QMUIPullLayout pullLayout = (QMUIPullLayout) loadTask.fragment.getCachedView(ViewIds.pullLayout);
        // The initial load has a null action, so nothing is finished then. A null pull layout
        // means the view is gone.
        if (loadTask.action != null && pullLayout != null) {
            pullLayout.finishActionRun(loadTask.action);
        }

    }

}
