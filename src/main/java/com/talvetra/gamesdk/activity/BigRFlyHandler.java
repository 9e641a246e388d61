/*
 * Handles jump type "1001". With no URL it starts the game-center action for a fixed page with
 * frame name bigr and then unlinks. A non-empty URL only unlinks, and other types go to
 * MombaFlyHandler.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;

class BigRFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public BigRFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new MombaFlyHandler(fragment);
    }


    @Override
    public String getType() {
        return "1001";
    }

    @Override
    public void onEmptyUrl() {
        openBigRPage();
        // Unlinks after starting the activity, so this instance stops forwarding later dispatches.
        super.onEmptyUrl();
    }

    private void openBigRPage() {
        String flyUrl = "https://game.example/center/fly/bigr";
        Intent intent = new Intent("com.talvetra.momo.action.GAMECENTER");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("key_params_string", encodeParams(flyUrl, "bigr"));
        intent.putExtra("key_source", "isFromGameSdk");
        fragment.startActivity(intent);
    }
}
