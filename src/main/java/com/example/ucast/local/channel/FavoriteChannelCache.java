/*
 * Stores favorite and history channels in greenDAO tables, with each row holding the whole
 * ChannelBean as fastjson text. Favorites are also mirrored in two static maps from channel id to
 * row key: one for service type 1 and one for every other type. loadFavorites must run first,
 * because it creates those maps; until then isFavorite, addFavorite and removeFavorite find them
 * null. History writes go only to the database and never touch the maps.
 */
package com.example.ucast.local.channel;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.local.table.FavoriteDVBChannelInfo;
import com.example.ucast.local.table.FavoriteDVBChannelInfoDao;
import com.example.ucast.local.table.HistoryDVBChannelInfo;
import com.example.ucast.local.table.HistoryDVBChannelInfoDao;

import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelCache {

    /**
     * Service type 1 only; filled by loadFavorites and addFavorite, and emptied entry by entry by
     * removeFavorite.
     */
    private static SparseArray<Long> tvIdToKey;
    /**
     * Holds every service type other than 1, because each branch in this class tests only for type
     * 1.
     */
    private static SparseArray<Long> radioIdToKey;

    public static boolean isFavorite(ChannelBean channel) {
        // Checks only the in-memory map, not the database, so it reflects favorites loaded or
        // changed through this class.
        return 1 == channel.getServiceType() ? tvIdToKey.get(channel.getId()) != null : radioIdToKey.get(channel.getId()) != null;
    }

    public static SparseArray<List<ChannelBean>> loadFavorites(FavoriteDVBChannelInfoDao dao) {
        // Each call replaces both maps, so they always mirror exactly what dao.loadAll returned.
        tvIdToKey = new SparseArray<>();
        radioIdToKey = new SparseArray<>();
        List<FavoriteDVBChannelInfo> favoriteChannelList = dao.loadAll();
        List<ChannelBean> tvChannels = new ArrayList<>();
        List<ChannelBean> radioChannels = new ArrayList<>();
        for (FavoriteDVBChannelInfo favorite : favoriteChannelList) {
            if (favorite.getServiceType() == 1) {
                tvIdToKey.put(favorite.getChannelTvId(), favorite.getId());
                tvChannels.add(JSON.parseObject(favorite.getChannelJson(), ChannelBean.class));
            } else {
                radioIdToKey.put(favorite.getChannelRdId(), favorite.getId());
                radioChannels.add(JSON.parseObject(favorite.getChannelJson(), ChannelBean.class));
            }
        }
        // Stored type 1 goes under key 1 and every other type under key 2; for example, a row with
        // service type 3 is returned in the list at key 2.
        SparseArray<List<ChannelBean>> channelsByType = new SparseArray<>();
        channelsByType.put(1, tvChannels);
        channelsByType.put(2, radioChannels);
        return channelsByType;
    }

    /**
     * No check is made for an existing favorite, so adding the same channel twice inserts again
     * and the map keeps the newer key.
     */
    public static Long addFavorite(FavoriteDVBChannelInfoDao dao, ChannelBean channel) {
        FavoriteDVBChannelInfo favorite = new FavoriteDVBChannelInfo();
        favorite.setServiceType(channel.getServiceType());
        if (favorite.getServiceType() == 1) {
            favorite.setChannelTvId(channel.getId());
        } else {
            favorite.setChannelRdId(channel.getId());
        }

        favorite.setChannelJson(JSON.toJSONString(channel));
        // The returned key is what removeFavorite later looks up to delete this row.
        Long id = dao.insert(favorite);
        if (favorite.getServiceType() == 1) {
            tvIdToKey.put(channel.getId(), id);
        } else {
            radioIdToKey.put(channel.getId(), id);
        }
        return id;
    }

    /**
     * If the channel was never marked favorite, key is null; that null is passed to deleteByKey
     * and returned.
     */
    public static Long removeFavorite(FavoriteDVBChannelInfoDao dao, ChannelBean channel) {
        Long key;
        if (channel.getServiceType() == 1) {
            key = tvIdToKey.get(channel.getId());
            tvIdToKey.remove(channel.getId());
        } else {
            key = radioIdToKey.get(channel.getId());
            radioIdToKey.remove(channel.getId());
        }
        dao.deleteByKey(key);
        return key;
    }

    public static Long addHistory(HistoryDVBChannelInfoDao dao, ChannelBean channel) {
        HistoryDVBChannelInfo history = null;
        if (channel.getServiceType() == 1) {
            // unique() expects at most one history row per channel id, which holds as long as rows
            // are added only through this method.
            history = dao.queryBuilder().where(HistoryDVBChannelInfoDao.Properties.channelTvId.eq(channel.getId())).unique();
        } else {
            history = dao.queryBuilder().where(HistoryDVBChannelInfoDao.Properties.channelRdId.eq(channel.getId())).unique();
        }
        if (history != null) {
            // Deleting the old row first means a replayed channel ends up with a fresh row instead
            // of a second entry.
            dao.deleteByKey(history.getId());
        }
        // The new entry has no id set, so the database assigns a new key, which insertOrReplace
        // returns.
        HistoryDVBChannelInfo entry = new HistoryDVBChannelInfo();
        if (channel.getServiceType() == 1) {
            entry.setChannelTvId(channel.getId());
        } else {
            entry.setChannelRdId(channel.getId());
        }

        entry.setChannelJson(JSON.toJSONString(channel));
        return dao.insertOrReplace(entry);
    }
}
