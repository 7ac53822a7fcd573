/*
 * Background loader for Tab3Fragment's paged list. It waits one second, queries ten entries
 * starting at the fragment's page times ten, and hands them to the UI thread through
 * ResultRunnable, together with the pull action that triggered the load. It is shaped as a Kotlin
 * Function0 so it can be handed to a thread starter.
 */
package com.syderex.animal.plant.fragment;

import androidx.fragment.app.FragmentActivity;

import com.syderex.animal.plant.entity.BaikeModel;
import com.syderex.animal.plant.util.BaikeRepository;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class LoadTask  extends Lambda<Unit>  implements Function0<Unit> {

    final Tab3Fragment fragment;

    final QMUIPullLayout.PullAction action;

    LoadTask(Tab3Fragment fragment, QMUIPullLayout.PullAction action){
        super(0);
        this.fragment=fragment;
        this.action=action;
    }

    @Override
    public Unit invoke() {
        invokeLoad();
        return Unit.INSTANCE;
    }

    public void invokeLoad(){
        try{
            // Fixed one-second delay before the query runs.
            Thread.sleep(1000);
            // Offset and limit are passed as strings; page 2 gives offset "20" and limit "10".
            final List<BaikeModel> data = BaikeRepository.queryPage("", String.valueOf(Tab3Fragment.getPage(fragment) * 10), "10");
            // Left during the load: no activity is left to show the page in.
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ResultRunnable(this,data));
            }
        } catch (Throwable e) {
            // Checked exceptions, such as InterruptedException from sleep, are rethrown unwrapped
            // on the worker thread.
            throw sneakyThrow(e);
        }

    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
