package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;

import org.junit.Test;

public class ActivityPublishTest extends ActivityScreens {

    @Test
    public void publishedActivityOpensItsPage() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("新春篮球友谊赛", false);
        assertEquals("新春篮球友谊赛", ((TextView) page.findViewById(R.id.textView_actiondetails_title)).getText().toString());
    }
}
