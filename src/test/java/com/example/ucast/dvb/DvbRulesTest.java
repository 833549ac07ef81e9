/*
 * Checks two rules against real storage and a real HTTP exchange. The first test writes favourites
 * and history through FavoriteChannelCache into a greenDAO file, closes the helper, then reopens
 * the same file and reads back what survived. The second starts HttpService and a BoxStandIn on
 * loopback and points DvbBoxApi's static device at it. It reads the CRC and the channel lists
 * before and after switching the service type. Its finally block clears that static state, so
 * later tests start with no device.
 */
package com.example.ucast.dvb;

import com.example.ucast.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.SparseArray;

import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.api.bean.ChannelRootBean;
import com.example.ucast.api.bean.CrcBean;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.api.bean.HandleBean;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.local.channel.FavoriteChannelCache;
import com.example.ucast.local.table.DaoMaster;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.local.table.HistoryDVBChannelInfo;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

import stub.box.BoxStandIn;

/** The rules the DVB tab rests on: the box replies as DvbBoxApi reads them, and favourites/history in greenDAO. */
@RunWith(RobolectricTestRunner.class)
public class DvbRulesTest {

    /**
     * Sets only the id, name and service type. The assertions below show that channel 7 of type 1
     * and channel 7 of type 2 are kept apart by the type.
     */
    private static ChannelBean channel(int id, String name, int type) {
        ChannelBean channel = new ChannelBean();
        channel.setId(id);
        channel.setName(name);
        channel.setServiceType(type);
        return channel;
    }

    @Test
    public void favouritesAndHistoryPersistAcrossARestart() {
        Context app = RuntimeEnvironment.getApplication();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, "dvb-rules.db");
        Database db = helper.getWritableDb();
        DaoSession session = new DaoMaster(db).newSession();
        // The map this returns is not used here; only the reload after the reopen is checked.
        FavoriteChannelCache.loadFavorites(session.getFavoriteDVBChannelInfoDao());
        FavoriteChannelCache.addFavorite(session.getFavoriteDVBChannelInfoDao(), channel(7, "Seven", 1));
        // Same id as above but service type 2: both are kept, one under each type in the reloaded
        // favourites.
        FavoriteChannelCache.addFavorite(session.getFavoriteDVBChannelInfoDao(), channel(7, "Radio Seven", 2));
        FavoriteChannelCache.addFavorite(session.getFavoriteDVBChannelInfoDao(), channel(8, "Eight", 1));
        // Added, then removed, so after the reopen channel 8 is no favourite.
        FavoriteChannelCache.removeFavorite(session.getFavoriteDVBChannelInfoDao(), channel(8, "Eight", 1));
        FavoriteChannelCache.addHistory(session.getHistoryDVBChannelInfoDao(), channel(7, "Seven", 1));
        // The same channel twice, then its type-2 twin: the history table ends with two rows, not
        // three.
        FavoriteChannelCache.addHistory(session.getHistoryDVBChannelInfoDao(), channel(7, "Seven", 1));
        FavoriteChannelCache.addHistory(session.getHistoryDVBChannelInfoDao(), channel(7, "Radio Seven", 2));
        // Closing here makes the reopen below see only what reached the file.
        helper.close();

        // A new start opens the same database file.
        helper = new DaoMaster.DevOpenHelper(app, "dvb-rules.db");
        DaoSession reopened = new DaoMaster(helper.getWritableDb()).newSession();
        // Favourites come back grouped by service type: key 1 holds Seven alone, key 2 holds Radio
        // Seven.
        SparseArray<List<ChannelBean>> favourites = FavoriteChannelCache.loadFavorites(reopened.getFavoriteDVBChannelInfoDao());
        assertEquals(1, favourites.get(1).size());
        assertEquals("Seven", favourites.get(1).get(0).getName());
        assertEquals("Radio Seven", favourites.get(2).get(0).getName());
        // isFavorite answers from the static cache, which the reload above filled.
        assertTrue(FavoriteChannelCache.isFavorite(channel(7, "Seven", 1)));
        assertFalse(FavoriteChannelCache.isFavorite(channel(8, "Eight", 1)));
        // One history row per channel and service type.
        List<HistoryDVBChannelInfo> history = reopened.getHistoryDVBChannelInfoDao().loadAll();
        assertEquals(2, history.size());
        // Counts rows whose TV id is 7. The count is one, so the type-2 row does not carry 7 in
        // that column.
        int tv = 0;
        for (HistoryDVBChannelInfo row : history) {
            tv += row.getChannelTvId() != null && row.getChannelTvId() == 7 ? 1 : 0;
        }
        assertEquals(1, tv);
        helper.close();
    }

    @Test
    public void boxRepliesAsTheApiReadsThem() throws Exception {
        AppHost.wifiOn();
        ServiceController<HttpService> http = Robolectric.buildService(HttpService.class).create();
        // The port arguments are zero; the ports actually used are read back with getSPort and
        // getDvbSPort below.
        BoxStandIn box = new BoxStandIn("rules-box", 0, 0, 0, BoxStandIn.loadData("stubs/box/box1.json"), "127.0.0.1");
        // A one-minute announce interval, longer than this test runs.
        box.announceIntervalMs = 60000;
        box.start();
        try {
            DvbBoxApi.setDevice(new DeviceBean("127.0.0.1", box.name, box.getSPort(), box.getDvbSPort(), ""));

            // blockingFirst waits on this thread for the first reply. 1 and 101 are the service
            // type and program handle the box serves from box1.json.
            CrcBean crc = DvbBoxApi.checkCrc().blockingFirst();
            assertEquals(1, crc.getServicetype());
            assertEquals(101, crc.getProhandle());

            // Two lists merged: main groups once each, subs grouped under their main group.
            ChannelRootBean tv = DvbBoxApi.getChannelList().blockingFirst();
            // Four channels come from two TV lists, but there are only two main groups, because a
            // group found in both lists is kept once.
            assertEquals(4, tv.getChnlist().size());
            assertEquals(2, tv.getMain().size());
            for (ChannelBean channel : tv.getChnlist()) {
                assertEquals(1, channel.getServiceType());
            }
            // Sub groups are keyed first by main-group handle, then by sub-group name. Handle 10
            // has Genre and Region with two entries each; handle 11 has only Genre, holding Kids.
            Map<String, List<HandleBean>> free = tv.getSubsArray().get(10);
            assertEquals(2, free.get("Genre").size());
            assertEquals(2, free.get("Region").size());
            Map<String, List<HandleBean>> local = tv.getSubsArray().get(11);
            assertEquals(1, local.size());
            assertEquals("Kids", local.get("Genre").get(0).getName());

            // The switch emits true once the box accepts it; the next CRC and the next list then
            // report type 2.
            assertTrue(DvbBoxApi.switchServiceType(2).blockingFirst());
            assertEquals(2, DvbBoxApi.checkCrc().blockingFirst().getServicetype());
            ChannelRootBean radio = DvbBoxApi.getChannelList().blockingFirst();
            assertEquals(2, radio.getServiceType());
            assertEquals(2, radio.getChnlist().get(0).getServiceType());

        } finally {
            // Stops the box and the service, then clears DvbBoxApi's static device and address so
            // no later test talks to this stopped box.
            box.stop();
            http.destroy();
            DvbBoxApi.setDevice(null);
            DvbBoxApi.dvbAddress = null;
        }
    }
}
