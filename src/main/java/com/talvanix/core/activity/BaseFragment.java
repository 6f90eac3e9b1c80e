/*
 * Base fragment that reports page start and end to the Baidu mobile statistics service under
 * statPageName in onResume and onPause. It tracks the user-visible hint for pager hosts and calls
 * the onVisible and onInvisible hooks. When the fragment is hidden, it also clears the shared
 * image loader's memory and disk caches and requests garbage collection. The start helpers mirror
 * BaseActivity, using the hosting activity as context.
 */
package com.talvanix.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.ab.fragment.AbFragment;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 根fragment，程序中的所有fragment都是此类的子类
 * 
 */
public class BaseFragment extends AbFragment {
    protected boolean isVisible;
    public String statPageName;
    public void setStatPageName(String statPageName){
        this.statPageName = statPageName;
    }
    @SuppressLint("NewApi") @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), statPageName);
    }

    @SuppressLint("NewApi") @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), statPageName);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the hooks run, so subclasses can read isVisible inside onVisible and
        // onInvisible.
        isVisible = isVisibleToUser;
        if(isVisibleToUser){
            onVisible();
        }else{
            onInvisible();
            // Both caches are cleared every time the fragment is hidden, so images shown anywhere
            // afterwards must be reloaded; System.gc is only a request to the runtime.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            System.gc();
            System.runFinalization();  
        }
    }
    protected void onVisible(){
    }
    
    protected void onInvisible(){
    }
    
    public void baseStartActivity(Class<?> cls,Bundle bundle) {
        Intent intent = new Intent();
        // getActivity supplies the context, so call this only while the fragment is attached.
        intent.setClass(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    
    public void baseStartActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    
}
