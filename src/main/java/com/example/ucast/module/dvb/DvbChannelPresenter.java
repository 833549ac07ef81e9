/*
 * Drives the DVB channel screen against a box reached through DvbBoxApi. A load first reads the
 * box's CRC record, which gives the service type and current program handle, and then fetches the
 * channel list. When a cached list of the same type exists it is shown at once. Each finished load
 * starts a five-second CRC poll that reloads the list or moves the playing-program marker when the
 * box changes. Switching to TV or radio asks the box to change type before reloading. Every chain
 * but saveHistory's delivers to the view on the main thread and is bound to the view's lifetime,
 * and loadCrcDelayed writes proHandle and the favorite lists off that thread.
 */
package com.example.ucast.module.dvb;

import android.os.SystemClock;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.api.bean.ChannelRootBean;
import com.example.ucast.api.bean.CrcBean;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.api.bean.HandleBean;
import com.example.ucast.holder.TaggedItem;
import com.example.ucast.local.channel.FavoriteChannelCache;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.local.table.FavoriteDVBChannelInfoDao;
import com.example.ucast.local.table.HistoryDVBChannelInfoDao;
import com.example.ucast.util.Logger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DvbChannelPresenter implements DvbPresenter {
    /**
     * IP of the device the cached lists belong to; a different IP seen in applyCrc clears all
     * three roots.
     */
    private String serverIp;
    private final DvbView view;

    /**
     * tvRoot and radioRoot are reused only while the device IP stays the same. curRoot is the
     * root on screen and is null until the first list arrives.
     */
    private ChannelRootBean tvRoot, radioRoot, curRoot;
    /**
     * Channels with a favorite save or delete in flight; setFavorite ignores a second request for
     * one of them until the first finishes or fails.
     */
    private List<ChannelBean> pendingFavorites = new ArrayList<>();
    /**
     * proHandle is the program handle last reported by the box or set by a successful tune; curTp
     * is the tp of the channel in curRoot with that handle; serviceType is the type of the list on
     * screen, where 1 shows TV channels and any other value shows radio.
     */
    private int proHandle, curTp, serviceType;
    /**
     * refreshDisposable is shared by refreshChannels, switchToTv and switchToRadio, so each new
     * load cancels the one before; searchDisposable is shared by filterByChildren and
     * searchChannels in the same way.
     */
    private Disposable refreshDisposable, searchDisposable, crcCheckDisposable, playDisposable;
    /**
     * Favorite lists per service type, loaded from the database by the first loadCrcDelayed run
     * and afterwards edited in memory by setFavorite.
     */
    private List<ChannelBean> favoriteTvChannels, favoriteRadioChannels;

    private final FavoriteDVBChannelInfoDao favoriteDao;
    private final HistoryDVBChannelInfoDao historyDao;
    /**
     * Uptime of the last switchToTv or switchToRadio call, used to pick their start delay.
     */
    private long lastRefreshTime;

    public DvbChannelPresenter(DvbView view, DaoSession daoSession) {
        this.view = view;
        favoriteDao = daoSession.getFavoriteDVBChannelInfoDao();
        historyDao = daoSession.getHistoryDVBChannelInfoDao();
    }

    @Override
    public void start() {

    }

    @Override
    public void refreshChannels(boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        applyCrc(null);
    }

    /**
     * Loads the channel list for the box's current service type. With lastCrc null a fresh CRC is
     * requested after 500 ms; a given CRC is used as is, so callers that already hold one skip
     * that round trip. The running load and the CRC poll are cancelled first so only one load
     * drives the screen, and the poll restarts only from onComplete.
     */
    private void applyCrc(CrcBean lastCrc) {
        // A changed or first-seen device IP drops all cached roots, so lists from another box are
        // never shown. With no device this is skipped and loadCrcDelayed reports the error.
        if (DeviceManager.getDevice() != null && (serverIp == null
                || !serverIp.equals(DeviceManager.getDevice().getIp()))) {
            serverIp = DeviceManager.getDevice().getIp();
            tvRoot = null;
            radioRoot = null;
            curRoot = null;
        }
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        Observable<CrcBean> channelCrcInfo = lastCrc != null ?
                Observable.just(lastCrc) : loadCrcDelayed(500L);
        disposeCrcCheck();
        // 获取服务器类型，尝试走缓存，并获取对应类型的频道列表
        refreshDisposable = channelCrcInfo
                .flatMap(new Function<CrcBean, ObservableSource<ChannelRootBean>>() {
                    @Override
                    public ObservableSource<ChannelRootBean> apply(CrcBean crcBean) throws Exception {
                        int serverType = crcBean.getServicetype();
                        ChannelRootBean cachedRoot = null;
                        // Type 1 reuses tvRoot and type 2 reuses radioRoot; any other type has no
                        // cache and always fetches.
                        if (serverType == 1 && tvRoot != null) {
                            cachedRoot = tvRoot;
                        }
                        if (serverType == 2 && radioRoot != null) {
                            cachedRoot = radioRoot;
                        }
                        // Without a cache, a fetch error reaches the error handler below, so
                        // polling does not start.
                        if (cachedRoot == null) {
                            // 缓存失效，重新获取频道列表
                            return DvbBoxApi.getChannelList();
                        } else {
                            // 缓存可用，立即显示在界面上，并同步从服务器获取最新的数据
                            return Observable.concat(Observable.just(cachedRoot),
                                    DvbBoxApi.getChannelList().onErrorResumeNext(
                                            new Function<Throwable, ObservableSource<? extends ChannelRootBean>>() {
                                                // A failed refresh behind a cached list is dropped:
                                                // the stream completes after the cached list, so the
                                                // screen keeps it and onComplete still starts
                                                // polling.
                                                @Override
                                                public ObservableSource<? extends ChannelRootBean> apply(
                                                        Throwable throwable) throws Exception {
                                                    return Observable.empty();
                                                }
                                            })
                            ).distinctUntilChanged(new Function<ChannelRootBean, Object>() {
                                @Override
                                public Object apply(ChannelRootBean channelRootBean) throws Exception {
                                    // The key is the list's string form, or -1 when there is no
                                    // list, so a fetched list whose string matches the cached one
                                    // is not emitted a second time and the screen is not redrawn.
                                    if (channelRootBean == null
                                            || channelRootBean.getChnlist() == null) {
                                        return -1;
                                    }
                                    // The channels' fields are compared, so a fresh list of the
                                    // same length but other content still replaces the cache.
                                    return channelRootBean.getChnlist().toString();
                                }
                            });
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<ChannelRootBean>bindUntilDestroy())
                .subscribe(new Consumer<ChannelRootBean>() {
                    @Override
                    public void accept(ChannelRootBean root) throws Exception {

                        // The received root becomes the cache for its own type: 1 goes to tvRoot,
                        // any other type to radioRoot.
                        if (root.getServiceType() == 1) {
                            tvRoot = root;
                        } else {
                            radioRoot = root;
                        }
                        applyRoot(root);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the chain without onComplete, so the CRC poll stays
                        // stopped until a later load completes.
                        Logger.logStackTrace(throwable);
                        view.showError(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only when the whole load completes, after the last list, so polling
                        // follows the list that stays on screen.
                        startCheckCrc();
                    }
                });
    }

    /** 延时loadCrc */
    private Observable<CrcBean> loadCrcDelayed(long delay) {
        return Observable.just("").doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Checked before the delay so a missing device fails without waiting.
                        if (DeviceManager.getDevice() == null) {
                            throw new IllegalStateException("CurDevice == null");
                        }
                    }
                })
                .delay(delay, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<CrcBean>>() {
                    @Override
                    public ObservableSource<CrcBean> apply(String s) throws Exception {
                        // Only the TV list is tested because both lists are filled together from
                        // the same SparseArray, keyed 1 and 2.
                        if (favoriteTvChannels == null) {
                            SparseArray<List<ChannelBean>> favoriteChannels =
                                    FavoriteChannelCache.loadFavorites(favoriteDao);
                            favoriteTvChannels = favoriteChannels.get(1);
                            favoriteRadioChannels = favoriteChannels.get(2);
                        }
                        return DvbBoxApi.checkCrc();
                    }
                }).doOnNext(new Consumer<CrcBean>() {
                    @Override
                    public void accept(CrcBean crcBean) throws Exception {
                        proHandle = crcBean.getProhandle();
                    }
                });
    }

    @Override
    public void switchToTv() {
        view.showLoading();
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        long curTime = SystemClock.uptimeMillis();
        long delay = curTime - lastRefreshTime > 3000L ? 500L : 3000L;
        lastRefreshTime = curTime;
        //判断x秒内是否正在刷新，确定刷新广播的时机
        refreshDisposable = loadCrcDelayed(delay)
                .flatMap(new Function<CrcBean, ObservableSource<Map.Entry<Boolean, CrcBean>>>() {
                    @Override
                    public ObservableSource<Map.Entry<Boolean, CrcBean>> apply(CrcBean crcBean) throws Exception {
                        int type = crcBean.getServicetype();
                        // Already on TV: the CRC just read is passed on, so applyCrc uses it
                        // without another request.
                        if (type == 1) {
                            return Observable.just(new AbstractMap.SimpleEntry(true, crcBean));
                        }
                        // Otherwise the box is asked to switch and given 500 ms to settle. The
                        // entry carries no CRC, so applyCrc reads a new one after its own 500 ms
                        // delay.
                        return DvbBoxApi.switchServiceType(1)
                                .delay(500, TimeUnit.MILLISECONDS)
                                .map(new Function<Boolean, Map.Entry<Boolean, CrcBean>>() {
                                    @Override
                                    public Map.Entry<Boolean, CrcBean> apply(Boolean switched) throws Exception {
                                        return new AbstractMap.SimpleEntry<>(switched, null);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<Map.Entry<Boolean, CrcBean>>bindUntilDestroy())
                .subscribe(new Consumer<Map.Entry<Boolean, CrcBean>>() {
                    @Override
                    public void accept(Map.Entry<Boolean, CrcBean> switchResult) throws Exception {
                        // A refused switch is thrown from this consumer; RxJava routes it to the
                        // error handler below, which shows the message.
                        if (!switchResult.getKey()) {
                            throw new IllegalStateException("switchServerType fail");
                        }
                        // Runs on the main thread, and applyCrc replaces refreshDisposable with
                        // the list load.
                        applyCrc(switchResult.getValue());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        view.showError(throwable.getMessage());
                    }
                });
    }

    @Override
    public void switchToRadio() {
        view.showLoading();
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        long curTime = SystemClock.uptimeMillis();
        long delay = curTime - lastRefreshTime > 3000L ? 500L : 3000L;
        lastRefreshTime = curTime;
        // Same flow and delay rule as switchToTv, with type 2 as the target.
        refreshDisposable = loadCrcDelayed(delay)
                .flatMap(new Function<CrcBean, ObservableSource<Map.Entry<Boolean, CrcBean>>>() {
                    @Override
                    public ObservableSource<Map.Entry<Boolean, CrcBean>> apply(CrcBean crcBean) throws Exception {
                        int type = crcBean.getServicetype();
                        if (type == 2) {
                            return Observable.just(new AbstractMap.SimpleEntry(true, crcBean));
                        }
                        return DvbBoxApi.switchServiceType(2)
                                .delay(500, TimeUnit.MILLISECONDS)
                                .map(new Function<Boolean, Map.Entry<Boolean, CrcBean>>() {
                                    @Override
                                    public Map.Entry<Boolean, CrcBean> apply(Boolean switched) throws Exception {
                                        return new AbstractMap.SimpleEntry<>(switched, null);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<Map.Entry<Boolean, CrcBean>>bindUntilDestroy())
                .subscribe(new Consumer<Map.Entry<Boolean, CrcBean>>() {
                    @Override
                    public void accept(Map.Entry<Boolean, CrcBean> switchResult) throws Exception {
                        if (!switchResult.getKey()) {
                            throw new IllegalStateException("switchServerType fail");
                        }
                        applyCrc(switchResult.getValue());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        view.showError(throwable.getMessage());
                    }
                });
    }

    //解析数据，更新界面
    private void applyRoot(ChannelRootBean root) {
        // serviceType and curRoot are set before updateProHandle, which searches curRoot, and
        // before the list is shown, so later filters and searches work on this list.
        serviceType = root.getServiceType();
        curRoot = root;
        updateProHandle();
        if (serviceType == 1) {
            view.showTvChannels(root.getChnlist());
        } else {
            view.showRadioChannels(root.getChnlist());
        }
    }

    /**
     * Finds the channel in curRoot whose handle equals proHandle and takes its tp as curTp; with
     * no match curTp keeps its previous value. The pair is then pushed to the view. curRoot must
     * be set before this is called.
     */
    private void updateProHandle() {
        for (ChannelBean channelBean : curRoot.getChnlist()) {
            if (channelBean.getHandle() == proHandle) {
                curTp = channelBean.getTp();
                break;
            }
        }
        Logger.logFlagged(2147418112L, "mProhandle = %d  mCurTp = %d", proHandle, curTp);
        view.updateProHandle(proHandle, curTp);
    }

    private void disposeCrcCheck() {
        if (crcCheckDisposable != null && !crcCheckDisposable.isDisposed()) {
            crcCheckDisposable.dispose();
        }
    }

    /**
     * Schedules one CRC check five seconds out, and each outcome schedules the next, so the poll
     * is a chain of single checks rather than an interval. disposeCrcCheck runs first so only one
     * chain exists.
     */
    private void startCheckCrc() {
        Logger.logFlagged(2147418112L, "startCheckCRC");
        disposeCrcCheck();
        //每5秒检查一次服务器端频道列表信息
        crcCheckDisposable = Observable.just("")
                .delay(5, TimeUnit.SECONDS)
                .flatMap(new Function<String, ObservableSource<CrcBean>>() {
                    @Override
                    public ObservableSource<CrcBean> apply(String s) throws Exception {
                        return DvbBoxApi.checkCrc();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<CrcBean>bindUntilDestroy())
                .subscribe(new Consumer<CrcBean>() {
                    @Override
                    public void accept(CrcBean crcBean) throws Exception {
                        Logger.logFlagged(2147418112L, "startCheckCRC subscribe crcBean=>" + crcBean);
                        // Same program handle means nothing changed on the box.
                        if (crcBean.getProhandle() == proHandle) {
                            //一致  继续检查
                            startCheckCrc();
                        } else if (crcBean.getServicetype() == serviceType) {
                            // Same service type but another program: only the marker moves, and
                            // curTp is looked up again in the current list.
                            proHandle = crcBean.getProhandle();
                            updateProHandle();
                            startCheckCrc();
                        } else {
                            // The service type changed. Its handle is recorded, applyCrc reloads
                            // the list with this CRC, and polling resumes when that load completes.
                            proHandle = crcBean.getProhandle();
                            view.showLoading();
                            //通知刷新频道列表
                            applyCrc(crcBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        // Without a device the poll waits on a listener instead of retrying.
                        if (DeviceManager.getDevice() != null) {
                            // A ProgramEditingException stops polling and is shown; any other
                            // error with a device present retries after another five seconds.
                            if(throwable instanceof DvbBoxApi.ProgramEditingException) {
                                view.showError(throwable.getMessage());
                            } else {
                                startCheckCrc();
                            }
                        } else {
                            DvbBoxApi.addListener(new DvbBoxApi.DeviceListener() {
                                @Override
                                public void onDeviceChanged(DeviceBean device) {
                                    // A null device is ignored; the first non-null one removes
                                    // this listener and resumes polling.
                                    if (device != null) {
                                        DvbBoxApi.removeListener(this);
                                        startCheckCrc();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Resolves a play URL and reports it through notifyPlayStateUrl. State 1 is sent with no
     * request when the channel's tp differs from curTp, state 3 carries the URL from
     * checkChannelLock, and state 2 reports an error. Any earlier request is cancelled first, so a
     * late result for another channel is not delivered.
     */
    @Override
    public void playChannel(ChannelBean channelBean) {
        //停止上个频道的更新
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
        }
        //判断频道属于哪个频点，不在同一个频点不能直接播放
        if (channelBean.getTp() != curTp) {
            view.notifyPlayStateUrl(1, channelBean, null);
            return;
        }
        playDisposable = Observable.just(channelBean)
                .flatMap(new Function<ChannelBean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ChannelBean channelBean) throws Exception {
                        Logger.logFlagged(2147418112L, "play channelBean=>" + channelBean);
                        return DvbBoxApi.checkChannelLock(channelBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<String>bindUntilDestroy())
                .subscribe(new TaggedItem<ChannelBean, String>(channelBean) {
                    // The handlers are built with the requested channel and read it back through
                    // getTag.
                    @Override
                    public void accept(String url) throws Exception {
                        view.notifyPlayStateUrl(3, getTag(), url);
                    }
                }, new TaggedItem<ChannelBean, Throwable>(channelBean) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        view.notifyPlayStateUrl(2, getTag(), null);
                    }
                });
    }

    /*
    * 切换到该频道
    * @param channelBean 频道信息
    * @return 切换请求的订阅
    * */
    @Override
    public Disposable tuneChannel(ChannelBean channelBean) {
        // Asks the box to switch to the channel. On success proHandle becomes the channel's handle
        // and curTp is looked up again before notifyPlayState(1). A false result or an error gives
        // notifyPlayState(2). The caller holds the returned Disposable.
        return Observable.just(channelBean).flatMap(new Function<ChannelBean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(ChannelBean channelBean) throws Exception {
                Logger.logFlagged(2147418112L, "play channelBean=>" + channelBean);
                return DvbBoxApi.switchChannel(channelBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<Boolean>bindUntilDestroy())
                .subscribe(new TaggedItem<ChannelBean, Boolean>(channelBean) {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            proHandle = getTag().getHandle();
                            updateProHandle();
                            view.notifyPlayState(1, getTag());
                        } else {
                            view.notifyPlayState(2, getTag());
                        }
                    }
                }, new TaggedItem<ChannelBean, Throwable>(channelBean) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        view.notifyPlayState(2, getTag());
                    }
                });
    }

    /**
     * Saves or deletes a favorite in the database on the io scheduler and mirrors the change in
     * the in-memory list for the channel's service type, then calls onSuccess. A null result from
     * FavoriteChannelCache or an error calls onError.
     */
    @Override
    public void setFavorite(final ChannelBean channelBean, final boolean fav,
                            final FavoriteCallback callback) {
        //防止界面多次点击，队列中必须同一个频道只有一次对应的保存操作
        if (pendingFavorites.contains(channelBean)) {
            return;
        }
        pendingFavorites.add(channelBean);
        Observable.just(channelBean).map(new Function<ChannelBean, Boolean>() {
            @Override
            public Boolean apply(ChannelBean channelBean) throws Exception {
                return (fav
                        ? FavoriteChannelCache.addFavorite(favoriteDao, channelBean)
                        : FavoriteChannelCache.removeFavorite(favoriteDao, channelBean)) != null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<Boolean>bindUntilDestroy())
                .subscribe(new TaggedItem<ChannelBean, Boolean>(channelBean) {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        pendingFavorites.remove(getTag());
                        if (success) {
                            if (!fav) {
                                // Cached favorites may be copies read from the database, so the
                                // removed channel is matched by id.
                                Iterator<ChannelBean> favorites = (getTag().getServiceType() == 1
                                        ? favoriteTvChannels : favoriteRadioChannels).iterator();
                                while (favorites.hasNext()) {
                                    // Every entry with the same id is removed, not just the first.
                                    if (favorites.next().getId() == getTag().getId()) {
                                        favorites.remove();
                                    }
                                }
                            } else if (getTag().getServiceType() == 1) {
                                // Additions append the channel without checking for an existing
                                // entry.
                                favoriteTvChannels.add(getTag());
                            } else {
                                favoriteRadioChannels.add(getTag());
                            }
                            callback.onSuccess();
                        } else {
                            callback.onError();
                        }
                    }
                }, new TaggedItem<ChannelBean, Throwable>(channelBean) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        pendingFavorites.remove(getTag());
                        callback.onError();
                    }
                });
    }

    /*
    * 保存观察记录
    * @param channel 频道信息
    * */
    @Override
    public void saveHistory(ChannelBean channel) {
        // Stores a history record off the main thread. The chain is not bound to the view, so it
        // is not cancelled when the view is destroyed, and its result is only logged.
        Observable.just(channel)
                .doOnNext(new Consumer<ChannelBean>() {
                    @Override
                    public void accept(ChannelBean channelBean) throws Exception {
                        FavoriteChannelCache.addHistory(historyDao, channel);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ChannelBean>() {
                    @Override
                    public void accept(ChannelBean channel) throws Exception {
                        Logger.logFlagged(2147418112L, "save his channelBean=>" + channel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                    }
                });
    }

    @Override
    public void showGroups() {
        // Nothing is shown before the first list arrives.
        if (curRoot == null) {
            return;
        }
        // The main groups are passed as a new list, so the view can change it without touching
        // curRoot.
        view.showSubMenu(new ArrayList<>(curRoot.getMain()), curRoot.getSubsArray());
    }

    /*
    * 添加过滤项 并展示
    * @param groupHandle menuGroup sub_list的key
    * @param itemIndex sub_list 的key对应的value列表的索引
    *
    * */
    @Override
    public void filterByChildren(final int groupHandle, List<Integer> itemIndex) {
        // Keeps the channels of curRoot that carry every selected sub-item handle. itemIndex holds
        // one position per second-level key of the group, in the map's iteration order, and a
        // negative position means no choice for that key. With keys A and B and itemIndex [1, -1],
        // only A's second item is selected, and a channel matches when its sub_child_handle
        // contains that item's handle. When every position is negative the handle list is empty
        // and all channels match.
        view.showLoading();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        searchDisposable = Observable.just(itemIndex)
                .map(new Function<List<Integer>, List<ChannelBean>>() {
                    @Override
                    public List<ChannelBean> apply(List<Integer> itemIndex) throws Exception {
                        SparseArray<Map<String, List<HandleBean>>> subsArray = curRoot.getSubsArray();
                        //拿到目标二级键value值
                        Set<Map.Entry<String, List<HandleBean>>> keyValue = subsArray.get(groupHandle).entrySet();
                        Iterator<Map.Entry<String, List<HandleBean>>> iterator = keyValue.iterator();
                        List<Integer> itemHandle = new ArrayList<>();
                        // Loops over the map's keys, so itemIndex needs at least that many
                        // entries.
                        for (int j = 0; j < keyValue.size(); j++) {
                            List<HandleBean> childHandleBeans = iterator.next().getValue();
                            Integer index = itemIndex.get(j);
                            if (index >= 0) {
                                //集合的值要通过索引来拿
                                HandleBean child = childHandleBeans.get(index);
                                //得到对应handle可以比对
                                itemHandle.add(child.getHandle());
                            }
                        }
                        List<ChannelBean> matchedChannels = new ArrayList<>();
                        for (ChannelBean tmp : curRoot.getChnlist()) {
                            //有sub_child_handle完全按其中的过滤
                            if (tmp.getSub_child_handle().containsAll(itemHandle)) {
                                matchedChannels.add(tmp);
                            }
                        }
                        return matchedChannels;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<List<ChannelBean>>bindUntilDestroy())
                .subscribe(new Consumer<List<ChannelBean>>() {
                    @Override
                    public void accept(List<ChannelBean> matchedChannels) throws Exception {
                        // Results go to the list for the type on screen.
                        if (serviceType == 1) {
                            view.showTvChannels(matchedChannels);
                        } else {
                            view.showRadioChannels(matchedChannels);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        view.showError(throwable.getMessage());
                    }
                });
    }

    @Override
    public void searchChannels(String keyword) {
        // Nothing is searched before the first list arrives.
        if (curRoot == null) {
            return;
        }
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // Matches names case-insensitively by upper-casing both sides, so an empty keyword matches
        // every channel. An error shows null.
        searchDisposable = Observable.just(keyword)
                .map(new Function<String, List<ChannelBean>>() {
                    @Override
                    public List<ChannelBean> apply(String keyword) throws Exception {
                        List<ChannelBean> matchedChannels = new ArrayList<>();
                        for (ChannelBean tmp : curRoot.getChnlist()) {
                            if (tmp.getName().toUpperCase().contains(keyword.toUpperCase())) {
                                matchedChannels.add(tmp);
                            }
                        }
                        return matchedChannels;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<List<ChannelBean>>bindUntilDestroy())
                .subscribe(new Consumer<List<ChannelBean>>() {
                    @Override
                    public void accept(List<ChannelBean> channelBeans) throws Exception {
                        view.showSearchResult(channelBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logStackTrace(throwable);
                        view.showSearchResult(null);
                    }
                });
        // Runs right after subscribing, and the filtered result arrives later through the
        // main-thread scheduler, so the view shows the full list first and the matches then
        // replace it.
        view.showSearchResult(curRoot.getChnlist());
    }
}
