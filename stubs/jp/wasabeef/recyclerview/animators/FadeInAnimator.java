/*
 * Stand-in for jp.wasabeef.recyclerview.animators.FadeInAnimator, which no registry here serves for
 * the support library: the support library's DefaultItemAnimator already fades items in and out.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
