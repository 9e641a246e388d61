/*
 * Receives a trade's outcome: an Intent on success, an exception on failure.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;

interface  TradeCallback{

    public abstract void onSuccess(Intent data);
    public abstract void onFailure(Exception e);
}
