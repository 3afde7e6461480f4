/*
 * On any click, runs a static InMobiAdActivity helper on the bound activity, then calls b on its
 * closeHandler.
 */
package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.media.gw;

final class CloseClickListener implements View.OnClickListener {
  final InMobiAdActivity activity;

  CloseClickListener(InMobiAdActivity inMobiAdActivity) {
    this.activity = inMobiAdActivity;
  }

  @Override
  public final void onClick(View view) {
    InMobiAdActivity.access$1100(this.activity);
    try {
      this.activity.closeHandler.b();
    } catch (Exception e) {
      gw.a((byte) 2, "InMobi", "SDK encountered unexpected error in processing close request");
    }
  }
}
