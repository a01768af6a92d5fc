package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityListsTest extends AppTestBase {

    @Test
    public void hotEventsListServerActivitiesAndOpenOne() throws Exception {
        logIn("13800000001", "123456");
        HotEventsActivity hot = Robolectric.buildActivity(HotEventsActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) hot.findViewById(R.id.pullToRefreshListView_hotevents_list)).getRefreshableView();
        waitFor("hot activities", () -> list.getAdapter().getCount() > 0);
        ActivityInfo first = (ActivityInfo) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(hot).getNextStartedActivity();
        assertEquals(ActionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(first.getActivity_id()), next.getStringExtra("activity_id"));
    }
}
