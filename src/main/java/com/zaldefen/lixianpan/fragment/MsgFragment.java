/*
 * Shows a pull-to-refresh list of notices fetched from the server. getnotice runs getNoticefuction
 * on an io thread through a deferred Observable; that method GETs the notice endpoint, AES-decodes
 * the reply and parses the JSON into the shared list field. The main-thread observer then posts
 * code 1000 or 1001 to the Handler, which toggles the empty view, ends the refresh and, on success
 * only, hands list to the adapter. Pull-to-refresh fetches only while the list is empty, and
 * load-more never fetches.
 */
package com.zaldefen.lixianpan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.adapter.MsgLsitRecycleviewAdapter;
import com.zaldefen.lixianpan.po.NoticePO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.StringUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends Fragment {
    /**
     * Holds the pending notice request; onDestroyView clears it, which disposes the subscription
     * so no result is delivered after the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    RecyclerView recyclerView;
    RefreshLayout refreshLayout;
    List<NoticePO> list;
    MsgLsitRecycleviewAdapter mAdapter;
    View empty;

    /**
     * Code 1000 means a non-empty reply was parsed: the empty view is shown or hidden by list
     * size, then the adapter receives the new list. Code 1001 means an empty, null or failed
     * reply: the empty view appears only if there is nothing to show, and the adapter is not
     * touched, so earlier items stay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                if (list == null || list.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == 1001) {
                if (list == null || list.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        }
    };

    public MsgFragment() {
        // Required empty public constructor
    }


    public static MsgFragment newInstance() {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the adapter in onCreateView gets a non-null list before any fetch.
        list = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        empty = view.findViewById(R.id.emptylayout);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView =view.findViewById(R.id.msglist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MsgLsitRecycleviewAdapter();
        mAdapter.setList(list);
        recyclerView.setAdapter(mAdapter);
        // Hidden until the first reply decides whether the list is empty.
        empty.setVisibility(View.GONE);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Once the list has items, a pull only plays the refresh animation and ends it
                // after 2000 ms without asking the server again.
                if (list != null && list.size() > 0) {
                    refreshLayout.getLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.resetNoMoreData();
                        }
                    }, 2000);
                } else {
                    getnotice();//刷新
                }
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // No paging request is made; after 1000 ms, more than 2 adapter items marks "no
                // more data", otherwise loading simply ends.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter.getItemCount() > 2) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
        // Fires onRefresh, and since the list starts empty this is what triggers the first
        // getnotice.
        refreshLayout.autoRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * By the time onNext runs, getNoticefuction has already replaced the list field; the String
     * received is only the raw reply, used to pick the message code. When getNoticefuction returns
     * null, Observable.just rejects the null, defer turns that into onError, and the Handler gets
     * 1001 just as for an empty string.
     */
    void getnotice() {
        disposables.add(getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String list) {
                        if (StringUtils.isEmpty(list)) {
                            handler.sendEmptyMessage(1001);
                        } else {
                            handler.sendEmptyMessage(1000);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        handler.sendEmptyMessage(1001);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    Observable<String> getObservable() {
        // defer postpones the HTTP call until subscription, so it runs on the io scheduler chosen
        // in getnotice rather than on the thread that builds the chain.
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(getNoticefuction());
            }

        });
    }

    /**
     * Runs on the io thread. The endpoint URL is built from Constant values. On a non-empty reply
     * it AES-decodes it, parses the JSON array into NoticePO objects and stores them in list,
     * returning the still-encoded reply; an empty or null reply leaves list unchanged and returns
     * null.
     */
    private String getNoticefuction() {
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetNoticeServlet.do";
        String result = HttpUtil.get(url);
        if (!StringUtils.isEmpty(result)) {
            String decodedata = AES.decode(result);
            Gson gson = new Gson();
            list = gson.fromJson(decodedata, new TypeToken<List<NoticePO>>() {
            }.getType());
            return result;
        }
        return null;
    }
}
