/*
 * Shows a title-less dialog that asks whether to search for locations at home or abroad. It passes
 * 0 for domestic or 1 for overseas to the listener given to setListener, then closes itself with
 * cancel. The cancel button only closes the dialog. setListener must be called before either
 * search button can be tapped, because the click handlers call the listener directly.
 */
package com.naver.android.pholar.post;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.naver.android.pholar.R;

public class LocationSearchDialog extends Dialog {

    private OnSearchTypeListener listener;

    /**
     * Receives the chosen search type: 0 for a domestic search, 1 for an overseas search.
     */
    public interface OnSearchTypeListener {
        void onSearchTypeSelected(int searchType);
    }

    public LocationSearchDialog(Context context) {
        super(context);

        // The no-title feature must be requested before setContentView, because Android refuses
        // window feature requests once content has been added.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.post_search_location_dialog );

        // 0: domestic search
        findViewById( R.id.post_search_location_domestic ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected( 0 );
                cancel();
            }
        });

        // 1: overseas search
        findViewById( R.id.post_search_location_oversea ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected( 1 );
                cancel();
            }
        });

        findViewById( R.id.post_search_location_cancel ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });


    }


    public void setListener(OnSearchTypeListener listener) {
        this.listener = listener;
    }
}
