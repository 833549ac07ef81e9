/*
 * Fetches the box's app list, regroups it into top-level apps that carry their child apps, and
 * hands the result to the view. loadApps can first put the view in its loading state, then calls
 * loadAppsFromServer. That method cancels any earlier request, then runs the fetch and the merge
 * on the io scheduler. It delivers either the list or the error message on the main thread. The
 * subscription is tied to the view's lifecycle through bindUntilDestroy, and the disposable field
 * holds the one request that may still reach the view.
 */
package com.example.ucast.module.iptv;

import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.AppRootBean;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IPTVAppPresenterImpl implements IPTVAppPresenter {

    private IPTVAppView view;
    private Disposable disposable;

    private String ip;

    public IPTVAppPresenterImpl(IPTVAppView view) {
        this.view = view;
    }

    @Override
    public void loadApps(boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        loadAppsFromServer();
    }

    public void loadAppsFromServer() {
        if (DeviceManager.getDevice() != null
                && (null == ip || !ip.equals(DeviceManager.getDevice().getIp()))) {
            ip = DeviceManager.getDevice().getIp();
        }
        // Disposing the previous subscription keeps a slower, earlier response from overwriting
        // the view after a newer refresh, so only the latest call ends in showApps or showError.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = DvbBoxApi.getAppList()
                .subscribeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(final Object o) throws Exception {
                        return mergeApps((AppRootBean) o);
                    }

                    // Groups child apps under their top-level parent (parens_id "0")
                    public List<IPTVAppBean> mergeApps(AppRootBean appRootBean) throws Exception {
                        // Two passes run over the same mutable list. The first removes every app
                        // whose parens_id is "0" and keys it by id; the second attaches each
                        // remaining app whose parens_id matches a key and removes it too. Example:
                        // A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 9) yields [A] with
                        // B as its child, while C stays in the list and is logged. Top-level apps
                        // that share an id keep only the last one, and the result follows HashMap
                        // order, not server order.
                        Map<String, IPTVAppBean> mergeMap = new HashMap<>();

                        final Iterator<IPTVAppBean> appIterator = appRootBean.getList().iterator();
                        while (appIterator.hasNext()) {
                            final IPTVAppBean app = appIterator.next();
                            if (app.getParens_id().equals("0")) {
                                mergeMap.put(app.getId(), app);
                                appIterator.remove();
                            }
                        }
                        final Iterator<IPTVAppBean> childIterator = appRootBean.getList().iterator();
                        while (childIterator.hasNext()) {
                            final IPTVAppBean childApp = childIterator.next();
                            final IPTVAppBean parentApp = mergeMap.get(childApp.getParens_id());
                            if (parentApp != null) {
                                parentApp.addSubIptvApp(childApp);
                                childIterator.remove();
                            }
                        }
                        Logger.verbose("getAppData no matching iptv_apps=>" + appRootBean.getList());

                        return new ArrayList<>(mergeMap.values());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilDestroy())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(final Object o) throws Exception {
                        onAppsLoaded((List) o);
                    }

                    public void onAppsLoaded(List<IPTVAppBean> iptvApps) throws Exception {
                        Logger.debug("throwable");

                        view.showApps(iptvApps);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(final Object o) throws Exception {
                        onAppsError((Throwable) o);
                    }

                    public void onAppsError(Throwable throwable) throws Exception {

                        Logger.logStackTrace(throwable);
                        // The view receives only the message text, and IPTVFragment picks its
                        // reaction by matching exact message strings.
                        view.showError(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }


    @Override
    public void start() {

    }
}
