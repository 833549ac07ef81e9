/*
 * Creates the DVB presenter around the DvbView given at construction and a DaoSession passed on
 * each call, and creates the channel adapter.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.module.dvb.DvbView;
import com.example.ucast.module.dvb.DvbChannelPresenter;
import com.example.ucast.module.dvb.DvbPresenter;

public class DvbModule {

    private final DvbView view;

    public DvbModule(DvbView view){
        this.view = view;
    }

    public DvbPresenter provideDvbRepository(DaoSession daoSession){
        return  new DvbChannelPresenter(view, daoSession);
    }

     public ChannelAdapter provideDvbCache(){
        // Each call returns a new adapter.
        return new ChannelAdapter(true);
    }
}
