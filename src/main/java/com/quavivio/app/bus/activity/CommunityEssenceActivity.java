/*
 * Shows the essence topics of a section: the Section comes from the launching intent's
 * "sectionData" extra, is handed to a new EssenceFragment, and that fragment is added to the
 * essence_topic_list container. Each resume pushes pending topic changes and listen states into
 * the fragment through TopicListUpdater, and the action bar's left button closes the screen.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.fragment.EssenceFragment;
import com.quavivio.app.bus.fragment.TopicListFragment;
import com.quavivio.app.bus.util.TopicListUpdater;

public class CommunityEssenceActivity extends ExFragmentActivity implements
        View.OnClickListener {

    /**
     * Stays null when there is no intent or no "sectionData" extra, and is then passed as null to
     * EssenceFragment.
     */
    private Section section;
    private TopicListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_essence_layout);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getText(R.string.essence_topic));

        Intent intent = getIntent();
        if (intent != null) {
            section = (Section) intent
                    .getSerializableExtra("sectionData");
        }

        listFragment = new EssenceFragment(section);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.essence_topic_list, listFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first included, so pending updates reach the list whenever the
        // activity returns to the foreground.
        TopicListUpdater.applyPendingChanges(listFragment);
        TopicListUpdater.applyPendingListenStates(listFragment);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                onBackPressed();
                break;
        }

    }

}
