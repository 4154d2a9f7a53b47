package com.eltabex.overlordwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. Each screen names its layout in setContentView() and its parent
 * screens in getParentClassNamesArray(); the action bar offers Up when a parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Answers whether an activity's parent screen exists, from its getParentClassNamesArray(). */
    public static class ParentAccessChecker {
        public boolean isReachable(AndromoActivity activity, String theme) {
            return activity.findParentClass() != null;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parentClass = findParentClass();
        if (item.getItemId() == android.R.id.home && parentClass != null) {
            startActivity(new Intent(this, parentClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The first listed parent class that exists and is not this activity's own, else null. */
    private Class<?> findParentClass() {
        for (String className : getParentClassNamesArray()) {
            try {
                Class<?> parentClass = Class.forName(className);
                if (parentClass != getClass()) {
                    return parentClass;
                }
            } catch (ClassNotFoundException e) {
                // Not part of this build: try the next one.
            }
        }
        return null;
    }
}
