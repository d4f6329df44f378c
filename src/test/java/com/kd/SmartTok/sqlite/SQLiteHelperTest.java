/*
 * Robolectric tests of SQLiteHelper's region table and of initDB, which copies the db.sqlite asset
 * into the app's database path. initDB must run before a helper is built, since the helper reads
 * the copied file. One test walks every state and city through its region code and back. The other
 * checks exactly when initDB overwrites the file.
 */
package com.kd.SmartTok.sqlite;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The region table as RemoteSettingOutside uses it: the shipped asset copied by initDB, then read through the helper. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The screen lists the states, then a state's cities, saves the chosen city's region code and later shows the
     * state and city read back from that code: every city must come back as itself. An unknown code gives the
     * default (Seoul), which must be a row the spinners can select.
     */
    @Test
    public void everyCityRoundTripsThroughItsRegionCodeAndAnUnknownCodeFallsBackToSeoul() {
        // false means the asset is not copied over a non-empty existing file.
        SQLiteHelper.initDB(app, "db.sqlite", false);
        SQLiteHelper helper = new SQLiteHelper(app, "db.sqlite", null, 1);

        List<String> states = new ArrayList<>();
        for (Local state : helper.getStateList()) {
            states.add(state.state);
        }
        // All 17 states, in table order.
        assertEquals(Arrays.asList("서울", "부산", "대구", "인천", "광주", "대전", "울산", "경기도", "강원도", "충청북도",
                "충청남도", "전라북도", "전라남도", "경상북도", "경상남도", "제주", "세종"), states);

        int rows = 0;
        for (String state : states) {
            List<Local> cities = helper.getCityListFromState(state);
            assertTrue(state, cities.size() > 0);
            for (int i = 0; i < cities.size(); i++) {
                Local city = cities.get(i);
                assertEquals(state, city.state);
                assertTrue("cities in table order", i == 0 || cities.get(i - 1).seq < city.seq);
                Local back = helper.getCityListFromRegion(city.region);
                // The region code is the failure message, so a mismatch names the city that
                // failed.
                assertEquals(city.region, state + " " + city.city, back.state + " " + back.city);
                rows++;
            }
        }
        // The total number of cities across all states.
        assertEquals(166, rows);

        // A code that is in no row.
        Local unknown = helper.getCityListFromRegion("99999");
        assertEquals(Arrays.asList("10000", "서울", "서울"), Arrays.asList(unknown.region, unknown.state, unknown.city));
        Local seoul = helper.getCityListFromState(unknown.state).get(0);
        // The fallback row is Seoul's first city, so the spinners can select index 0 of both
        // lists.
        assertEquals(Arrays.asList("10000", "서울"), Arrays.asList(seoul.region, seoul.city));
    }

    /** The asset is copied when the file is missing (folder included) or empty, or when forced; an existing file is kept. */
    @Test
    public void initDbCopiesTheAssetWhenMissingEmptyOrForcedAndKeepsAnExistingFile() throws IOException {
        byte[] asset;
        // The shipped asset's bytes serve as the reference for every copy.
        try (InputStream in = app.getAssets().open("db.sqlite")) {
            asset = in.readAllBytes();
        }
        File file = app.getDatabasePath("db.sqlite");
        byte[] other = {1, 2, 3};

        SQLiteHelper.initDB(app, "db.sqlite", false);
        assertArrayEquals(asset, Files.readAllBytes(file.toPath()));

        // A non-empty file that differs from the asset is kept when the copy is not forced.
        Files.write(file.toPath(), other);
        SQLiteHelper.initDB(app, "db.sqlite", false);
        assertArrayEquals(other, Files.readAllBytes(file.toPath()));

        // true overwrites the file whatever it holds.
        SQLiteHelper.initDB(app, "db.sqlite", true);
        assertArrayEquals(asset, Files.readAllBytes(file.toPath()));

        // A zero-length file counts as missing, so it is replaced.
        Files.write(file.toPath(), new byte[0]);
        SQLiteHelper.initDB(app, "db.sqlite", false);
        assertArrayEquals(asset, Files.readAllBytes(file.toPath()));
    }
}
