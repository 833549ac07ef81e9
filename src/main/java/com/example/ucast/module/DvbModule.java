package com.example.ucast.module;

import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.module.dvb.DvbView;
import com.example.ucast.module.dvb.DvbChannelPresenter;
import com.example.ucast.module.dvb.DvbPresenter;

public class DvbModule {

    private final DvbView dvbService;

    public DvbModule(DvbView dvbService){
        this.dvbService = dvbService;
    }

    /**
     * Each call builds a new presenter around the view given at construction.
     */
    public DvbPresenter provideDvbRepository(DaoSession mDaoSession){
        return  new DvbChannelPresenter(dvbService, mDaoSession);
    }

     /**
      * Each call returns a new adapter, so a single shared instance needs caching by the caller.
      */
     public ChannelAdapter provideDvbCache(){
        return new ChannelAdapter(true);
    }
}
