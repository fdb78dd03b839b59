package com.syrerio.vgtv.fin;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The TV set's web engine, for the frame, focus and keys: a WebView hands setFrame, requestFocus,
 * findFocus and dispatchKeyEvent to its engine, which takes them as any view group does;
 * Robolectric's engine does nothing and answers false or null, so a WebView had no size, could not
 * take focus and saw no key. Registered for every test in
 * robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {
    @RealObject
    private WebView web;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(AsView.class, web).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(AsViewGroup.class, web).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected View findFocus() {
        return reflector(AsViewGroup.class, web).findFocus();
    }

    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        return reflector(AsViewGroup.class, web).dispatchKeyEvent(event);
    }

    @ForType(ViewGroup.class)
    interface AsViewGroup {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);

        @Direct
        View findFocus();

        @Direct
        boolean dispatchKeyEvent(KeyEvent event);
    }

    @ForType(View.class)
    interface AsView {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
