package com.bridabex.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's R.id values are those of ViewIds, in R and in the resources the app runs with. */
@RunWith(RobolectricTestRunner.class)
public class ViewIdsTest {
    @Test
    public void eachViewIdsFieldIsTheRIdOfItsName() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Field field : ViewIds.class.getFields()) {
            int value = field.getInt(null);
            assertEquals(field.getName(), value, R.id.class.getField(field.getName()).getInt(null));
            assertEquals(field.getName(), resources.getResourceEntryName(value));
        }
    }
}
