/*
 * Callback contract through which a fragment passes a Uri to its host.
 */
package ru.almetor.qoperator;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
}
