/*
 * Shows the user's finished offline tasks fetched from a remote server, with pull-to-refresh and
 * load-more paging, tap to open an item and long-press to delete it. Each server call runs on an
 * io thread through RxJava and sends JSON that is AES-encoded into the url, except delete, which
 * sends the object id as is. Results come back on the main thread and become numbered messages for
 * the handler, which updates the refresh layout, adapter, dialogs and toasts. The shared list
 * backs the adapter, and isfirst decides whether a result replaces it or is appended to it.
 * selectpos, delpos and sp carry the chosen row and the open result from the request to its
 * handler message.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.util.ArrayList;
import java.util.List;

public class LiXianSuccessFragment extends Fragment implements RecycleViewOnClick, RecycleViewOnLongClick, OnRefreshLoadMoreListener {
    /**
     * Holds every request subscription so onDestroy can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    RefreshLayout refreshLayout;
    View empty;
    RecyclerView recyclerView;
    WangpanListRecycleviewAdapter mAdapter;
    List<WangPanItemPo> list;
    /**
     * True when the next list result should replace the list (initially and after onRefresh);
     * cleared once a result is handled, so later results are appended as load-more pages.
     */
    boolean isfirst = true;
    /**
     * selectpos is the row last tapped for opening, delpos the row last long-pressed for deletion;
     * both index into list and are read later, when the server answers.
     */
    int selectpos, delpos;
    /**
     * Response of the last open request, written on the io thread in openarObservable and read
     * when message 5000 is handled.
     */
    SAddUrlResponsePO sp;
    /**
     * Last wait or confirm dialog shown, kept so the handler can dismiss it when a request ends.
     */
    AlertDialog dialog;

    public static LiXianSuccessFragment newInstance() {
        return new LiXianSuccessFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here, so the same list instance survives view recreation and stays shared
        // with the adapter.
        list=new ArrayList<WangPanItemPo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_lixianlist, container, false);
        refreshLayout = (RefreshLayout) rootview.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);

        empty=rootview.findViewById(R.id.emptylayout);
        // Stays hidden until a refresh returns no items.
        empty.setVisibility(View.GONE);

        recyclerView=(RecyclerView)rootview.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        mAdapter=new WangpanListRecycleviewAdapter();
        // The adapter gets the fragment's own list, so edits to list appear after
        // notifyDataSetChanged.
        mAdapter.setList(list);
        mAdapter.setOnClickInterface(this);
        mAdapter.setOnLongClickInterface(this);
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Starts the first load through onRefresh without user action.
        refreshLayout.autoRefresh();

        return rootview;
    }

    @Override
    public void onClick(int position) {
        lixianfunction(position);
    }

    @Override
    public void onLongClick(int pos) {
        // Remembered for message 4000, which removes this row after the server confirms.
        delpos=pos;
        showdeletedialog(pos);
    }

    void getList(YunPanListRequestPO listpo){
        // The fetch runs on an io thread and its outcome is handled on the main thread, then
        // forwarded to the handler as 2000/2001 for a refresh or 3000/3001 for a load-more page,
        // depending on isfirst.
        disposables.add(getListObservable(listpo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<WangPanItemPo>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed first load still clears isfirst, so the next result after a
                        // failed refresh is treated as a page to append.
                        if(isfirst){
                            isfirst=false;
                            handler.sendEmptyMessage(2001);
                        }else {
                            loadmorefail();
                        }
                    }

                    @Override
                    public void onNext(List<WangPanItemPo> po) {
                        if(isfirst){
                            isfirst=false;
                            // Replaces the contents in place rather than swapping the list, so the
                            // adapter's reference stays valid.
                            list.clear();
                            list.addAll(po);
                            refreshsuccess();
                        }else {
                            if(po==null){
                                loadmorefail();
                            }else {
                                list.addAll(po);
                                loadmoresuccess();
                            }
                        }
                    }
                    @Override
                    public void onComplete() {}
                })
        );
    }
    Observable<List<WangPanItemPo>> getListObservable(YunPanListRequestPO listpo) {
        // defer postpones the blocking HTTP call until subscription, so it runs on the io
        // scheduler chosen by the caller rather than on the caller's thread.
        return Observable.defer(new Supplier<ObservableSource<? extends List<WangPanItemPo>>>() {
            @Override
            public ObservableSource<? extends List<WangPanItemPo>> get() throws Throwable {
                // A null result makes Observable.just throw, so an empty server reply is delivered
                // to onError.
                return Observable.just(getListfuction(listpo));
            }
        });
    }
    private List<WangPanItemPo> getListfuction(YunPanListRequestPO listpo) {
        String Uri= Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetLiXianSuccessServlet.do?url=";
        Gson gson=new Gson();
        // The request object is turned into JSON, AES-encoded and appended to the url; the reply
        // is AES-decoded and parsed back into a list of items.
        String req=HttpUtil.get(Uri+AES.encode(gson.toJson(listpo)));
        if(StringUtils.isEmpty(req)){
            return null;
        }
        return gson.fromJson(AES.decode(req), new TypeToken<List<WangPanItemPo>>(){}.getType());
    }
    /**
     * Maps the result codes of every request to UI updates; each pair is the success and failure
     * of one kind of request.
     */
    Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //2000/2001：刷新结果
            if(msg.what==2000){
                refreshLayout.finishRefresh();
                if(list.size()>0){
                    empty.setVisibility(View.GONE);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                }else {
                    // An empty refresh shows the empty layout and still redraws the now empty
                    // adapter.
                    empty.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }else if(msg.what==2001){
                refreshLayout.finishRefresh();
            }
            //3000/3001：加载更多结果
            else if(msg.what==3000){
                refreshLayout.finishLoadMore();
                // A page that leaves the list empty only ends the load-more animation.
                if(list.size()>0){
                    empty.setVisibility(View.GONE);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                }

            }else if(msg.what==3001){
                refreshLayout.finishLoadMore();
            }
            //4000/4001：删除结果
            else if(msg.what==4000){
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                // Removes the long-pressed row locally only after the server has sent a non-empty
                // reply.
                list.remove(delpos);
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            }else if(msg.what==4001){
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                MyToast.showInfo(getActivity(),"云端删除失败");
            }else if(msg.what==5000){
                // First tries to sync the selected row's title and size with the server's answer,
                // then opens the result screen.
                updatetTitle();
                openarsuccess();
            }else if(msg.what==5001){
                openarfail();
            }
        }
    };
    private void openarsuccess(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        Intent docIntent = new Intent(getActivity(), YunPanResult2Activity.class);
        docIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the whole open response under the key xp.
        docIntent.putExtra("xp",sp);
        startActivity(docIntent);
    }
    private void openarfail(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        MyToast.showInfo(getActivity(),"云端打开失败");
    }
    private void refreshsuccess(){
        handler.sendEmptyMessage(2000);
    }
    private void loadmoresuccess(){
        handler.sendEmptyMessage(3000);
    }
    private void loadmorefail(){
        handler.sendEmptyMessage(3001);
    }
    //非会员弹出提示，会员直接打开云端文件
    private void lixianfunction(int selpos) {
        selectpos =selpos;
        // VIP level 0 gets the membership prompt; any other value opens the item.
        if (UserUtil.getCurrentUser(getActivity()).getVip() == 0) {
            showunleel();
        }else {
            cloudclick();
        }
    }

    private void cloudclick() {
        // Closes a still-showing stored dialog before the wait dialog replaces the dialog field.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        showwaidialog();
        LXRequestPO po=new LXRequestPO();
        // The row's magcode is sent as the task url, with the user's phone number as uid and isnew
        // set to false.
        po.setUrl(list.get(selectpos).getMagcode());
        po.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
        po.setIsnew(false);
        openarmagnet(po);
    }
    void openarmagnet(LXRequestPO po){
        // A failure or empty reply ends as message 5001; success ends as 5000, by which time sp
        // has been set.
        disposables.add(openarObservable(po)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SAddUrlResponsePO>() {
                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(5001);
                    }
                    @Override
                    public void onNext(SAddUrlResponsePO sAddUrlResponsePO) {
                        if(sAddUrlResponsePO==null){
                            handler.sendEmptyMessage(5001);
                        }else {
                            handler.sendEmptyMessage(5000);
                        }
                    }
                    @Override
                    public void onComplete() {}
                })
        );
    }
    Observable<SAddUrlResponsePO> openarObservable(LXRequestPO po) {
        return Observable.defer(new Supplier<ObservableSource<? extends SAddUrlResponsePO>>() {
            @Override
            public ObservableSource<? extends SAddUrlResponsePO> get() throws Throwable {
                // Stores the response in sp as a side effect, before the result reaches the main
                // thread, so the 5000 handler can read it.
                return Observable.just(sp=openarfuction(po));
            }
        });
    }
    private SAddUrlResponsePO openarfuction(LXRequestPO po) {
        String Uri= Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/AddNewTaskServlet.do?url=";
        Gson gson=new Gson();
        // Uses the same JSON and AES encoding as the list request; the decoded reply is parsed as
        // one SAddUrlResponsePO.
        String req=HttpUtil.get(Uri+AES.encode(gson.toJson(po)));
        if(StringUtils.isEmpty(req)){
            return null;
        }
        return gson.fromJson(AES.decode(req),SAddUrlResponsePO.class);

    }

    //删除文件
    void deletefile(String objectid){
        // Shows the wait dialog, which replaces the confirm dialog in the dialog field and is
        // closed by message 4000 or 4001.
        showdelwaitdialog();
        disposables.add(deleteObservable(objectid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(4001);
                    }
                    @Override
                    public void onNext(String s) {
                        // Any non-empty reply counts as success; its content is not checked.
                        if(s==null){
                            handler.sendEmptyMessage(4001);
                        }else {
                            handler.sendEmptyMessage(4000);
                        }
                    }
                    @Override
                    public void onComplete() {}
                })
        );
    }
    Observable<String> deleteObservable(String objectid) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(deletefilefun(objectid));
            }
        });
    }
    private String deletefilefun(String objectid) {
        String Uri= Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/DeleteFileServlet.do?url=";
        // Unlike the other calls, the object id is appended as is, without JSON or AES encoding.
        String req=HttpUtil.get(Uri+objectid);
        if(StringUtils.isEmpty(req)){
            return null;
        }
        return req;
    }
    //更新标题和大小
    void updatetTitle() {
        // The server's title and size are sent back only when the reported length is positive, the
        // title is non-empty and it differs from the selected row's title. For example, a row
        // titled a opened with response title b and length 1024 sends title b, size 1024 and that
        // row's objectid.
        if(sp.getTotalLength()>0){
            if(!StringUtils.isEmpty(sp.getTitle())){
                if(!sp.getTitle().equals(list.get(selectpos).getTitle())){
                    WangPanItemPo po=new WangPanItemPo();
                    po.setTitle(sp.getTitle());
                    po.setSize(sp.getTotalLength());
                    po.setObjectid(list.get(selectpos).getObjectid());
                    // The reply and any error are ignored, and the local list keeps its old title.
                    disposables.add(updateTitleObservable(po)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<String>() {
                                @Override
                                public void onError(Throwable e) {
                                }
                                @Override
                                public void onNext(String s) {
                                }
                                @Override
                                public void onComplete() {}
                            })
                    );
                }
            }
        }
    }
    Observable<String> updateTitleObservable(WangPanItemPo updatepo) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(updateTitlefun(updatepo));
            }
        });
    }
    private String updateTitlefun(WangPanItemPo updatepo) {
        String Uri= Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/UpdateTitleServlet.do?url=";
        Gson  gson=new Gson();
        // Sends the item JSON with the same AES encoding and returns the raw reply, or null if it
        // is empty.
        String req=HttpUtil.get(Uri+AES.encode(gson.toJson(updatepo)));
        if(StringUtils.isEmpty(req)){
            return null;
        }
        return req;
    }
    private void showwaidialog(){
        dialog=new AlertDialog.Builder(getActivity()).create();
        View v= View.inflate(getActivity(),R.layout.dialong_wait_openmagnet,null);
        dialog.setView(v);
        // Not cancelable, so the user cannot close it while the request runs; the handler
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }
    private void showdelwaitdialog(){
        dialog=new AlertDialog.Builder(getActivity()).create();
        View v= View.inflate(getActivity(),R.layout.dialong_wait_deletefile,null);
        dialog.setView(v);
        dialog.setCancelable(false);
        dialog.show();
    }
    private void showdeletedialog(int posi){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("删除确认");
        builder.setMessage("确定要删除这个文件吗?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // posi equals delpos, since onLongClick sets both from the same position.
                dialog.dismiss();
                //删除
                deletefile(list.get(posi).getObjectid());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Stored in the dialog field, though deletefile replaces it with the wait dialog once
        // Delete is pressed.
        dialog=builder.create();
        dialog.show();
    }
    //权限不足 弹出提示框
    private void showunleel(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("权限不足");
        builder.setMessage("预览云端大文件需要会员权限,请开通会员后使用");
        builder.setCancelable(true);
        builder.setPositiveButton("开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openvipcenter();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This prompt is not kept in the dialog field, so the handler and cloudclick never dismiss
        // it.
        builder.create().show();
    }
    //启动会员中心
    private void openvipcenter(){
        Intent vipIntent = new Intent(getActivity(), RechargeCenterActivity.class);
        vipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launched with FLAG_ACTIVITY_NEW_TASK, as the result screen is.
        startActivity(vipIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the subscriptions stops pending request results from reaching their observers
        // once the fragment is destroyed.
        disposables.clear();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if(UserUtil.getCurrentUser(getActivity())!=null){
            YunPanListRequestPO po=new YunPanListRequestPO();
            po.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
            if(list!=null){
                if(list.size()>0){
                    // The pid of the last loaded item is the paging cursor. For example, with 20
                    // items loaded and the last one at pid 57, the request carries pid 57 and the
                    // returned items are appended.
                    po.setPid(list.get(list.size()-1).getPid());
                }else {
                    // An empty list sends pid 0, the same as a refresh, but isfirst is false, so
                    // the result is still appended.
                    po.setPid(0);
                }
            }else {
                po.setPid(0);
            }
            getList(po);
        }else {
            // Without a signed-in user nothing is fetched, and the animation is closed after two
            // seconds.
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishLoadMore();
                }
            }, 2000);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Marks the next result as a replacement for the whole list.
        isfirst=true;
        if(UserUtil.getCurrentUser(getActivity())!=null){
            YunPanListRequestPO po=new YunPanListRequestPO();
            po.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
            // pid 0 requests the first page.
            po.setPid(0);
            getList(po);
        }else {
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh();
                    // Also clears any no-more-data state set on the layout.
                    refreshLayout.resetNoMoreData();
                }
            }, 2000);
        }
    }

}
