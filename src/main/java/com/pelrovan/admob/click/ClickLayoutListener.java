/*
 * Empty global-layout listener that ClickView registers after sizing on attach throws.
 */
package com.pelrovan.admob.click;

import android.view.ViewTreeObserver;

final class ClickLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ClickLayoutListener(ClickView adView) {
    }

    public final void onGlobalLayout() {
    }
}
