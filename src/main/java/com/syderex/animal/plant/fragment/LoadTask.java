package com.syderex.animal.plant.fragment;

import com.syderex.animal.plant.entity.BaikeModel;
import com.syderex.animal.plant.util.BaikeRepository;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import h.q;
import h.x.d.k_2;

import java.util.List;

final class LoadTask  extends k_2  implements h.x.c.a<q> {

    final Tab3Fragment fragment;

    final QMUIPullLayout.g_2 action;

    LoadTask(Tab3Fragment fragment, QMUIPullLayout.g_2 action){
        super(0);
        this.fragment=fragment;
        this.action=action;
    }

    @Override
    public q invoke() {
        invokeLoad();
        return q.a;
    }

    public void invokeLoad(){
        try{
            Thread.sleep(1000);
            final List<BaikeModel> data = BaikeRepository.queryPage("", String.valueOf(Tab3Fragment.getPage(fragment) * 10), "10");
            fragment.requireActivity().runOnUiThread(new ResultRunnable(this,data));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
