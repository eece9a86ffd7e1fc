/*
 * Device list tests, run after logging in. openDeviceList taps the first desktop item and waits
 * for the list's adapter. The tests cover rows and status icons, the online filter and search, and
 * favourites stored in DevFavListDB. Favourites must last across openings, and entries for devices
 * not in the list must be dropped. The last test checks what tapping an online, offline or
 * disabled device does.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.wsxnvs.tools.DevFavListDB;


import org.junit.Test;

public class DeviceListTest extends AppHost {

    static DeviceListActivity openDeviceList(DeskTopActivity desk) {
        tapDesktop(desk, 0);
        DeviceListActivity list = follow(DeviceListActivity.class);
        // Waits because the list gets its adapter only some time after the activity starts.
        waitFor("the device list", () -> devices(list).getAdapter() != null);
        return list;
    }

    static ListView devices(DeviceListActivity a) {
        return a.findViewById(R.id.LIST_DEVICES);
    }

    private static boolean isFavourite(String guid) {
        // A new DevFavListDB is opened for each check, so it reads what is stored rather than what
        // the activity holds.
        DevFavListDB db = new DevFavListDB(app());
        db.open();
        Cursor c = db.getItem(guid);
        boolean found = c.getCount() > 0;
        c.close();
        db.close();
        return found;
    }

    @Test
    public void listsTheGroupWithStatusIconsAndFilters() {
        DeviceListActivity a = openDeviceList(loginToDesktop());
        ListAdapter rows = devices(a).getAdapter();
        // Four devices: rows 0 and 1 are online, row 2 is offline and row 3 is disabled.
        assertEquals(4, rows.getCount());
        assertEquals("Gate", item(rows, 0, "ItemTitle"));
        assertEquals(R.drawable.online, item(rows, 0, "ItemImage"));
        assertEquals(R.drawable.offline, item(rows, 2, "ItemImage"));
        assertEquals(R.drawable.disabled, item(rows, 3, "ItemImage"));

        a.findViewById(R.id.CHECK_ONLINE).performClick();
        // The first click keeps only the 2 online rows, and the second click brings back all 4
        // before the search.
        assertEquals(2, devices(a).getAdapter().getCount());
        a.findViewById(R.id.CHECK_ONLINE).performClick();
        // "Ga" matches Gate and Garage in list order, so Garage is the second row.
        type(a, R.id.EDIT_SEARCH, "Ga");
        a.findViewById(R.id.IMGBTN_SEARCH).performClick();
        rows = devices(a).getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("Garage", item(rows, 1, "ItemTitle"));
    }

    @Test
    public void favouritesAreKeptAcrossRunsAndStaleOnesDropped() {
        DevFavListDB db = new DevFavListDB(app());
        db.open();
        // A favourite whose guid is not in the device list is stored before login, and opening the
        // list must remove it.
        db.insertItem("9999", "Gone");
        db.close();
        DeskTopActivity desk = loginToDesktop();
        DeviceListActivity a = openDeviceList(desk);
        assertFalse(isFavourite("9999"));

        ListView list = devices(a);
        // getView builds row 1 afresh, so DevListAdapter's button listener reports position 1,
        // which is guid 1002, named Lobby.
        list.getAdapter().getView(1, null, list).findViewById(R.id.IMGBTN_SETFAVR).performClick();
        assertEquals("设备收藏成功", toast());
        assertTrue(isFavourite("1002"));
        a.findViewById(R.id.TEXT_TAB2).performClick();
        ListView favs = a.findViewById(R.id.LIST_FAVORITES);
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("Lobby", item(favs.getAdapter(), 0, "FavItemTitle"));
        // After finishing, the list is opened again from the same desktop. The new activity must
        // read the favourite from the database and show row 1 with the infavr icon.
        a.finish();

        DeviceListActivity again = openDeviceList(desk);
        list = devices(again);
        assertEquals(R.drawable.infavr, item(list.getAdapter(), 1, "SetFavr"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.IMGBTN_SETFAVR).performClick();
        assertEquals("已经取消收藏", toast());
        assertFalse(isFavourite("1002"));
    }

    @Test
    public void tappingADeviceOpensLiveViewOrSaysWhyNot() {
        DeviceListActivity a = openDeviceList(loginToDesktop());
        // Offline and disabled rows only show a toast. Online row 1 starts RealPlayActivity with
        // the guid, name and row index as extras.
        clickRow(devices(a), 2);
        assertEquals("设备离线", toast());
        clickRow(devices(a), 3);
        assertEquals("设备不可用", toast());
        clickRow(devices(a), 1);
        Intent live = nextActivity();
        assertEquals(RealPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1002", live.getStringExtra("plguid"));
        assertEquals("Lobby", live.getStringExtra("plguname"));
        assertEquals(1, live.getIntExtra("realplayindex", -1));
    }
}
