/*
 * Shows a server-side list of items for the current user as a paged list, with pull-to-refresh,
 * load-more, tap-to-open and long-press-to-delete. Each server call is wrapped in
 * Observable.defer, runs on the io scheduler, and is observed on the main thread. Its observer
 * turns the outcome into a numeric message for the handler: 2000/2001 for refresh, 3000/3001 for
 * load more, 4000/4001 for delete and 5000/5001 for opening an item. The shared fields list,
 * selectpos, delpos, sp, dialog and isfirst link the user action that starts a request to the
 * handler branch that finishes it. All subscriptions are collected in one CompositeDisposable,
 * which is cleared in onDestroy.
 */
package com.zaldefen.lixianpan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldefen.lixianpan.FastReviewActivity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.RechargeCenterActivity;
import com.zaldefen.lixianpan.YunPanResult2Activity;
import com.zaldefen.lixianpan.adapter.WangpanListRecycleviewAdapter;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnLongClick;
import com.zaldefen.lixianpan.po.LXRequestPO;
import com.zaldefen.lixianpan.po.SAddUrlResponsePO;
import com.zaldefen.lixianpan.po.WangPanItemPo;
import com.zaldefen.lixianpan.po.YunPanListRequestPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.StringUtils;
import com.zaldefen.lixianpan.util.UserUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiXianFailFragment extends Fragment implements RecycleViewOnClick, RecycleViewOnLongClick, OnRefreshLoadMoreListener {
    View empty;
    RefreshLayout refreshLayout;
    List<WangPanItemPo> list;
    WangpanListRecycleviewAdapter mAdapter;
    RecyclerView recyclerView;
    /**
     * delpos is the row the 4000 branch removes after a delete succeeds. selectpos is the tapped
     * row, read later by openfast, cloudclick and updatetTitle.
     */
    int delpos, selectpos;
    /**
     * Written on the io thread inside openarObservable before it emits. It is then read by
     * updatetTitle and openarsuccess once the 5000 message arrives.
     */
    SAddUrlResponsePO sp;
    /**
     * One slot reused by showroaddialog, showwaidialog, showdelwaitdialog, showclipdialog and
     * showdeletedialog. Each new dialog overwrites it, so the dismiss calls in the handler close
     * only the most recently stored one.
     */
    AlertDialog dialog;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Decides whether the next list result replaces the list (refresh) or is appended to it (load
     * more). onRefresh sets it to true; the first result or error clears it.
     */
    boolean isfirst = true;

    public static LiXianFailFragment newInstance() {
        LiXianFailFragment fragment = new LiXianFailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so the loaded rows belong to the fragment
        // instance and survive a rebuild of its view.
        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lixianlist, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        empty = view.findViewById(R.id.emptylayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Hidden until the first refresh result decides whether the list is empty.
        empty.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        mAdapter = new WangpanListRecycleviewAdapter();
        // The adapter receives this same list instance, so later clear, addAll and remove calls
        // show up after notifyDataSetChanged.
        mAdapter.setList(list);
        mAdapter.setOnClickInterface(LiXianFailFragment.this);
        mAdapter.setOnLongClickInterface(LiXianFailFragment.this);

        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The listener must be set first, because autoRefresh calls back into onRefresh and so
        // loads the first page as soon as the view is created.
        refreshLayout.autoRefresh();
        return view;
    }

    @Override
    public void onClick(int position) {
        lixianfunction(position);
    }

    @Override
    public void onLongClick(int position) {
        // Stored here because the delete result comes back asynchronously and the 4000 branch
        // needs to know which row to drop.
        delpos = position;
        showdeletedialog(position);
    }

    /**
     * Shared by onRefresh and onLoadMore. For example, after a refresh that loaded 20 rows, a
     * load-more returning 10 rows appends them, giving 30 rows, and sends 3000.
     */
    void getList(YunPanListRequestPO po) {
        disposables.add(getListObservable(po)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<WangPanItemPo>>() {
                    @Override
                    public void onNext(List<WangPanItemPo> list2) {
                        // On a refresh, clear comes before addAll so that old rows are replaced
                        // rather than duplicated.
                        if (isfirst) {
                            isfirst = false;
                            list.clear();
                            list.addAll(list2);
                            refreshsuccess();
                        } else {
                            if(list2==null){
                                loadmorefail();
                            }else{
                                list.addAll(list2);
                                loadmoresuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An empty response makes getListfuction return null, and RxJava 3's
                        // Observable.just rejects null, so that case ends up here rather than in
                        // onNext. A failed first load only stops the refresh indicator and keeps
                        // the old rows.
                        if (isfirst) {
                            isfirst = false;
                            handler.sendEmptyMessage(2001);
                        } else {
                            loadmorefail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    Observable<List<WangPanItemPo>> getListObservable(YunPanListRequestPO po) {
        // defer delays the blocking HTTP call until subscription, so it runs on the io scheduler
        // chosen in getList instead of on the caller's thread.
        return Observable.defer(new Supplier<ObservableSource<? extends List<WangPanItemPo>>>() {
            @Override
            public ObservableSource<? extends List<WangPanItemPo>> get() throws Throwable {
                return Observable.just(getListfuction(po));
            }
        });
    }

    /**
     * The request object is serialized to JSON, AES-encoded and appended as the url query value.
     * The reply is AES-decoded and parsed as a list of items. An empty reply returns null.
     */
    private List<WangPanItemPo> getListfuction(YunPanListRequestPO po) {
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetLiXianFailServlet.do?url=";
        Gson gson = new Gson();
        String json = HttpUtil.get(url + AES.encode(gson.toJson(po)));
        if (!StringUtils.isEmpty(json)) {
            Type type = new TypeToken<List<WangPanItemPo>>() {
            }.getType();
            return gson.fromJson(AES.decode(json), type);
        } else {
            return null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Every
     * request result is routed through it by message code before any view is touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 2000) {
                refreshLayout.finishRefresh();
                // After a refresh the empty view is shown only when the list ended up with no
                // rows.
                if (list.size() > 0) {
                    empty.setVisibility(View.GONE);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    empty.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == 2001) {
                refreshLayout.finishRefresh();
            } else if (msg.what == 3000) {
                refreshLayout.finishLoadMore();
                // A load-more that still leaves the list empty does not change the empty view.
                if (list.size() > 0) {
                    empty.setVisibility(View.GONE);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == 3001) {
                refreshLayout.finishLoadMore();
            } else if (msg.what == 4000) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Removes by the index saved at the long press, so it assumes the list has not
                // been reordered or refreshed since then.
                list.remove(delpos);
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == 4001) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showInfo(getActivity(), "云端删除失败");
            } else if (msg.what == 5000) {
                // updatetTitle runs first because it reads sp and selectpos before the result
                // screen is opened.
                updatetTitle();
                openarsuccess();
            } else if (msg.what == 5001) {
                openarfail();
            }
        }
    };

    private void openarsuccess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent i2 = new Intent(getActivity(), YunPanResult2Activity.class);
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i2.putExtra("xp", sp);
        startActivity(i2);
    }

    private void openarfail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        MyToast.showInfo(getActivity(), "云端打开失败");
    }

    private void lixianfunction(int position) {
        selectpos = position;
        // A vip value of 0 leads to the membership prompt. Any other value opens the choice
        // between fast preview and cloud opening.
        if (UserUtil.getCurrentUser(getActivity()).getVip() == 0) {
            showunleel();
        } else {
            showroaddialog();
        }
    }

    /**
     * Each of the two options dismisses this dialog before acting, and cloudclick then replaces it
     * with a wait dialog.
     */
    private void showroaddialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = View.inflate(getActivity(), R.layout.dialog_v2_preview, null);
        TextView fastreview = v.findViewById(R.id.fastreview);
        TextView cloud = v.findViewById(R.id.cloud);

        fastreview.setOnClickListener(v1 -> fastclick());
        cloud.setOnClickListener(v12 -> cloudclick());
        dialog.setView(v);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void openfast() {
        Intent i2 = new Intent(getActivity(), FastReviewActivity.class);
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The selected row's magcode is sent as "hash", with issave set to 0.
        i2.putExtra("hash", list.get(selectpos).getMagcode());
        i2.putExtra("issave", 0);
        startActivity(i2);
    }

    /**
     * The wait dialog is stored in dialog so that the 5000 and 5001 branches can dismiss it. The
     * request carries the selected row's magcode, the user's phone number as uid, and isnew set to
     * false.
     */
    private void cloudclick() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showwaidialog();
        LXRequestPO po = new LXRequestPO();
        po.setUrl(list.get(selectpos).getMagcode());
        po.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
        po.setIsnew(false);
        openarmagnet(po);
    }

    private void fastclick() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        openfast();
    }

    /***********************************openar开始********************************/

    void openarmagnet(LXRequestPO po) {
        // A null result becomes 5001, and any error also becomes 5001. Because Observable.just
        // rejects null in RxJava 3, an empty reply reaches 5001 through onError.
        disposables.add(openarObservable(po)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SAddUrlResponsePO>() {
                    @Override
                    public void onNext(SAddUrlResponsePO sAddUrlResponsePO) {
                        if (sAddUrlResponsePO == null) {
                            handler.sendEmptyMessage(5001);
                        } else {
                            handler.sendEmptyMessage(5000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(5001);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    Observable<SAddUrlResponsePO> openarObservable(LXRequestPO po) {
        return Observable.defer(new Supplier<ObservableSource<? extends SAddUrlResponsePO>>() {
            @Override
            public ObservableSource<? extends SAddUrlResponsePO> get() throws Throwable {
                // sp is assigned before emitting, so the field already holds this response when
                // the handler processes 5000.
                sp = openarfuction(po);
                return Observable.just(sp);
            }
        });
    }

    /**
     * Uses the same encode-and-decode pattern as getListfuction, but parses a single response
     * object instead of a list.
     */
    private SAddUrlResponsePO openarfuction(LXRequestPO po) {
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/AddNewTaskServlet.do?url=";
        Gson gson = new Gson();
        String json = HttpUtil.get(url + AES.encode(gson.toJson(po)));
        if (!StringUtils.isEmpty(json)) {
            return gson.fromJson(AES.decode(json), SAddUrlResponsePO.class);
        } else {
            return null;
        }
    }

    /**************************openar结束************************************************/

    //删除文件
    void deletefile(String objectid) {
        // The wait dialog goes into dialog, where the 4000 and 4001 branches dismiss it.
        showdelwaitdialog();
        disposables.add(deleteObservable(objectid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        if (s == null) {
                            handler.sendEmptyMessage(4001);
                        } else {
                            handler.sendEmptyMessage(4000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(4001);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    Observable<String> deleteObservable(String objectid) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(deletefilefun(objectid));
            }
        });
    }

    /**
     * The object id is appended as is, without AES encoding. Any non-empty reply body counts as
     * success, since its content is not inspected.
     */
    private String deletefilefun(String objectid) {
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/DeleteFileServlet.do?url=";
        String json = HttpUtil.get(url + objectid);
        if (!StringUtils.isEmpty(json)) {
            return json;
        } else {
            return null;
        }
    }

    /**
     * Acts only when the open response reports a positive total length and a non-empty title that
     * differs from the selected row's title. For example, a row titled "a" with response title "b"
     * and length 1024 sends {title "b", size 1024, objectid of that row}. The local row is not
     * changed, and the outcome is ignored.
     */
    void updatetTitle() {
        if (sp.getTotalLength() > 0 && !StringUtils.isEmpty(sp.getTitle())) {
            if (!sp.getTitle().equals(list.get(selectpos).getTitle())) {
                WangPanItemPo po = new WangPanItemPo();
                po.setTitle(sp.getTitle());
                po.setSize(sp.getTotalLength());
                po.setObjectid(list.get(selectpos).getObjectid());
                disposables.add(updateTitleObservable(po)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<String>() {
                            @Override
                            public void onNext(String s) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
            }
        }
    }

    Observable<String> updateTitleObservable(WangPanItemPo po) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(updateTitlefun(po));
            }
        });
    }

    private String updateTitlefun(WangPanItemPo po) {
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/UpdateTitleServlet.do?url=";
        // The item is sent as AES-encoded JSON, and the reply is returned raw without decoding.
        String json = HttpUtil.get(url + AES.encode(new Gson().toJson(po)));
        if (!StringUtils.isEmpty(json)) {
            return json;
        } else {
            return null;
        }
    }

    /**
     * Non-cancelable, so only the handler's 5000 and 5001 branches close it.
     */
    private void showwaidialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = View.inflate(getActivity(), R.layout.dialong_wait_openmagnet, null);
        dialog.setView(v);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Non-cancelable, so only the handler's 4000 and 4001 branches close it.
     */
    private void showdelwaitdialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = View.inflate(getActivity(), R.layout.dialong_wait_deletefile, null);
        dialog.setView(v);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Both buttons only dismiss the dialog. Creating it still overwrites the shared dialog field.
     */
    private void showclipdialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("检测到新内容");
        b.setMessage("系统检测到粘贴板有可离线内容,是否上传?");
        b.setPositiveButton("上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog = b.create();
        dialog.show();
    }

    private void showdeletedialog(final int pos) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("删除确认");
        b.setMessage("确定要删除这个文件吗?");
        b.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Uses the position captured at the long press to look up the object id sent for
                // deletion.
                deletefile(list.get(pos).getObjectid());
            }
        });

        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog = b.create();
        dialog.show();
    }

    private void showunleel() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("权限不足");
        b.setMessage("预览云端大文件需要会员权限,请开通会员后使用");
        b.setCancelable(true);
        b.setPositiveButton("开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openvipcenter();
            }
        });

        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Kept in a local variable, so it does not replace whatever the shared dialog field holds.
        AlertDialog a = b.create();
        a.show();
    }


    private void openvipcenter() {
        Intent i = new Intent(getActivity(), RechargeCenterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every collected subscription, so requests still in flight send no more handler
        // messages.
        disposables.clear();
    }

    private void refreshsuccess() {
        handler.sendEmptyMessage(2000);
    }

    private void loadmoresuccess() {
        handler.sendEmptyMessage(3000);
    }

    private void loadmorefail() {
        handler.sendEmptyMessage(3001);
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (UserUtil.getCurrentUser(getActivity()) != null) {
            YunPanListRequestPO po = new YunPanListRequestPO();
            po.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
            if (list != null && list.size() > 0) {
                // The pid of the last loaded row acts as the paging cursor. With an empty list it
                // sends 0, the same as a refresh.
                po.setPid(list.get(list.size() - 1).getPid());
            } else {
                po.setPid(0);
            }
            getList(po);
        } else {
            // With no current user there is nothing to request, so the load-more footer is simply
            // closed after 2000 ms.
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishLoadMore();
                }
            }, 2000);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Set before the request so that the result replaces the list instead of being appended.
        isfirst = true;
        if (UserUtil.getCurrentUser(getActivity()) != null) {
            YunPanListRequestPO po = new YunPanListRequestPO();
            po.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
            po.setPid(0);
            getList(po);
        } else {
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh();
                    // Also clears any no-more-data state, so load-more can run again after the
                    // next refresh.
                    refreshLayout.resetNoMoreData();
                }
            }, 2000);
        }


    }


}
