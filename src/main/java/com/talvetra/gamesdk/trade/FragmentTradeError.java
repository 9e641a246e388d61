/*
 * Error screen whose root view, when tapped, asks the host activity to load its data again through
 * againLoadData.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talvetra.gamesdk.activity.MResource;

public class FragmentTradeError extends com.talvetra.gamesdk.activity.BaseFragment implements View.OnClickListener
{
    Bundle       savedState;
    private FragmentTradeActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored at attach time; initNewView and onClick resolve layouts and callbacks through it.
        host = (FragmentTradeActivity) getActivity();
    }

    @Override
    protected void initViewsAndData(Bundle savedInstanceState)
    {
        this.savedState = savedInstanceState;
        initNewView();
    }

    @Override
    protected int getLayoutId()
    {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_trade_error");
    }

    @Override
    protected void initNewView()
    {
        
        LayoutInflater inflater = getLayoutInflater(this.savedState);
        View inflate = inflater.inflate(
                MResource.getIdByName(this.host, "layout", "mdk_fragment_trade_error"),
                null);
        // The listener sits on the fragment's root view returned by getView, so a tap anywhere on
        // the screen triggers a reload.
        getView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        ((MDKTradeActivity) this.host).againLoadData();
    }
}
