/*
 * Shows a menu of four rows (text, email, URL and contact) and opens the matching creation screen
 * when one is tapped. onCreate inflates the layout, looks up each row through findCachedView and
 * registers this activity as the click listener for each of them. onClick maps the tapped view's
 * id to a target activity class and starts it.
 */
package com.ralnezo.qrcodescanner.activity.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnezo.qrcodescanner.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;

import common.ImageSaver;

/**
 * A class for creating different types of qr code.
 */
public final class CreateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View Cache.
     */
    public final LinkedHashMap viewCache = new LinkedHashMap();

    /**
     * Returns the view for id from viewCache when present; on a miss it calls findViewById and
     * stores only non-null results, so a missing id returns null and is looked up again on the
     * next call. Keys are boxed Integer ids.
     */
    public final View findCachedView(int id) {
        View view;
        if ((view = (View) this.viewCache.get(id)) == null) {
            View found = this.findViewById(id);
            if (found == null) {
                return null;
            }

            view = found;
            this.viewCache.put(id, found);
        }

        return view;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageSaver.setupActionBar(this, true);
        this.setContentView(R.layout.activity_create);
        // Lookups must come after setContentView; before it, findViewById returns null and the
        // lookup result would fail on setOnClickListener.
        this.findCachedView(R.id.rl_text).setOnClickListener(this);
        this.findCachedView(R.id.rl_email).setOnClickListener(this);
        this.findCachedView(R.id.rl_url).setOnClickListener(this);
        this.findCachedView(R.id.rl_contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each of the four row ids selects one target class; any other id returns without starting
        // an activity.
        switch(v.getId()) {
            case R.id.rl_contact:
                intent = new Intent(this, Contact.class);
                break;
            case R.id.rl_text:
                intent = new Intent(this, Text.class);
                break;
            case R.id.rl_email:
                intent = new Intent(this, Email.class);
                break;
            case R.id.rl_url:
                intent = new Intent(this, Url.class);
                break;
            default:
                return;
        }

        this.startActivity(intent);
    }
}
