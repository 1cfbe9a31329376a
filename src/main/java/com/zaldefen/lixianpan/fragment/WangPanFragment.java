/*
 * Shows the signed-in user's remote file list in a pull-to-refresh RecyclerView, and lets the user
 * open, preview or delete its rows. Each server call is a deferred RxJava Observable that runs a
 * blocking HTTP GET on the io scheduler. Most calls send an AES-encoded Gson JSON request in the
 * query string and decode the AES reply. Results arrive on the main thread and are mostly turned
 * into numeric codes posted to a Handler, which updates the list, the refresh header and footer,
 * and the dialogs. The shared list, the isfirst flag and the selectpos, delpos and sp fields carry
 * state from a tap, through the background call, to the Handler. All subscriptions go into one
 * CompositeDisposable, which is cleared in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldefen.lixianpan.FastReviewActivity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.RechargeCenterActivity;
import com.zaldefen.lixianpan.ShowDiaryActivity;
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

/**
 * Acts as its own row click, long-click and refresh/load-more listener, so the adapter and the
 * RefreshLayout call straight back into this fragment.
 */
public class WangPanFragment extends Fragment implements RecycleViewOnClick, RecycleViewOnLongClick, OnRefreshLoadMoreListener {


    /**
     * Collects every network subscription so that onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Backing data for the adapter. It is created in onCreate and then changed in place with
     * clear, addAll and remove, never reassigned.
     */
    List<WangPanItemPo> list;
    RecyclerView recyclerView;
    WangpanListRecycleviewAdapter mAdapter;
    RefreshLayout refreshLayout;
    /**
     * True when the next list result must replace the list instead of being appended. onResume and
     * onRefresh set it, and the first onNext or onError in getList clears it.
     */
    boolean isfirst = true;
    View empty;
    LinearLayout upload;
    /**
     * Holds only the most recent dialog. The preview, wait, clip and delete dialog methods each
     * overwrite it, and the Handler dismisses whatever it holds when a reply arrives.
     */
    AlertDialog dialog;
    /**
     * Assigned on the io thread inside openarObservable, then read on the main thread by
     * updatetTitle and openarsuccess after code 5000.
     */
    SAddUrlResponsePO sp;
    /**
     * Index of the row tapped for opening. openfast, cloudclick and updatetTitle read the list at
     * this index.
     */
    int selectpos;
    /**
     * Index of the long-pressed row. Code 4000 removes exactly this index, so the list must keep
     * its order between the confirm dialog and the reply.
     */
    int delpos;

    /**
     * Codes come in pairs: 2000/2001 are first-page success and failure, 3000/3001 are load-more
     * success and failure, 4000/4001 are delete success and failure, and 5000/5001 are open
     * success and failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==2000){
                refreshLayout.finishRefresh();
                // An empty first page shows the empty layout and makes its upload button focusable
                // and clickable, instead of listing rows.
                if(list.size()>0){
                    empty.setVisibility(View.GONE);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                }
                else{
                    empty.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    upload.setFocusable(true);
                    upload.setClickable(true);
                }

            }
            else if(msg.what==2001){
                refreshLayout.finishRefresh();
            }
            else if(msg.what==3001){
                refreshLayout.finishLoadMore();
            }
            else if(msg.what==3000){
                // Load-more never shows the empty layout. If nothing was added, only the footer
                // stops.
                refreshLayout.finishLoadMore();
                if(list.size()>0){
                    empty.setVisibility(View.GONE);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(msg.what==4000){
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // Removal is by index. For example, a delpos of 2 in a five-item list drops the
                // third item and shifts the last two up.
                list.remove(delpos);
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            }
            else if(msg.what==4001){
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                MyToast.showInfo(getActivity(),"云端删除失败");
            }
            else if(msg.what==5000){
                // The title update is started before the result screen opens. Both rely on sp and
                // selectpos, which were set before the request began.
                updatetTitle();
                openarsuccess();
            }
            else if(msg.what==5001){
                openarfail();
            }
        }
    };


    public static WangPanFragment newInstance() {
        return new WangPanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance while onCreateView may run again, so the rows
        // survive when the view is recreated.
        list=new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen forces the next result to replace the list. Without a
        // logged-in user, only the empty layout is shown. Otherwise autoRefresh leads into
        // onRefresh.
        isfirst = true;
        //判定是否已经登录
        if (UserUtil.getCurrentUser(getActivity()) == null) {
            empty.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.autoRefresh();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wang_pan, container, false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // The upload button sits inside the empty layout, so it can only be reached while that
        // layout is visible.
        upload = view.findViewById(R.id.emptylayout).findViewById(R.id.layout_upload_button);
        empty = view.findViewById(R.id.emptylayout);
        empty.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        mAdapter = new WangpanListRecycleviewAdapter();
        mAdapter.setList(list);
        mAdapter.setOnClickInterface(this);
        mAdapter.setOnLongClickInterface(this);
        recyclerView.setAdapter(mAdapter);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // One dialog fragment instance is created per view, and every upload tap adds that same
        // instance.
        UploadPreDialong newFragment = new UploadPreDialong();
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = fragmentManager.beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Adds the dialog fragment over the activity's content view and puts it on the
                // back stack, so Back removes it.
                ft.add(android.R.id.content,newFragment,"dialog").addToBackStack(null).commit();
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(this);
        return view;
    }

    //recyclerview的点击
    @Override
    public void onClick(int pos) {
            // Types 2 and 3 open the same detail activity with the whole item as the "wp" extra.
            // Type 1 goes through the membership check in lixianfunction. Any other type does
            // nothing.
            if (list.get(pos).getType() == 2) {
                Intent intent = new Intent(getActivity(), ShowDiaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("wp", list.get(pos));
                startActivity(intent);
            } else if (list.get(pos).getType() == 3) {
                Intent intent = new Intent(getActivity(), ShowDiaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("wp", list.get(pos));
                startActivity(intent);
            } else if (list.get(pos).getType() == 1) {
                lixianfunction(pos);
            }
    }

    @Override
    public void onLongClick(int pos) {
        // Kept in a field because the Handler needs this index when the delete reply comes back.
        delpos = pos;
        showdeletedialog(delpos);
    }

    /**
     * Whether the reply replaces or extends the list depends only on isfirst at the moment the
     * reply arrives, not on which listener started the request.
     */
    void getList(YunPanListRequestPO dp){
        disposables.add(getListObservable(dp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<WangPanItemPo>>() {
                    @Override
                    public void onNext(List<WangPanItemPo> wangPanItemPos) {
                        // First result after a refresh or resume. For example, a list of 20 rows
                        // followed by a 10-item reply ends with exactly those 10 rows.
                        if (isfirst) {
                            isfirst = false;
                            list.clear();
                            list.addAll(wangPanItemPos);
                            refreshsuccess();
                        } else {
                            if (wangPanItemPos == null) {
                                loadmorefail();
                            } else {
                                list.addAll(wangPanItemPos);
                                loadmoresuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure on the first page posts 2001, which only stops the refresh
                        // header and leaves the old rows in place. A later failure stops the
                        // footer.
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
                })
        );
    }

    Observable<List<WangPanItemPo>> getListObservable(YunPanListRequestPO dp) {
        // defer postpones the blocking HTTP call until subscription, so it runs on the scheduler
        // chosen by subscribeOn rather than on the calling thread.
        return Observable.defer(new Supplier<ObservableSource<? extends List<WangPanItemPo>>>() {
            @Override
            public ObservableSource<? extends List<WangPanItemPo>> get() throws Throwable {
                return Observable.just(getListfuction(dp));
            }
        });
    }

    /**
     * Builds the URL from the server and version constants, appends the AES-encoded JSON of the
     * request, then AES-decodes the reply and parses it as a list. An empty reply gives null.
     */
    private List<WangPanItemPo> getListfuction(YunPanListRequestPO dp) {
        //得到网盘列表
        String path = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetYunPanListServlet.do?url=";
        Gson gson = new Gson();
        String json = gson.toJson(dp);
        String postrequest = HttpUtil.get(path + AES.encode(json));
        if (!StringUtils.isEmpty(postrequest)) {
            String d = AES.decode(postrequest);
            return gson.fromJson(d, new TypeToken<List<WangPanItemPo>>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * Dismisses the wait dialog and opens the result activity, passing the reply stored in sp as
     * the "xp" extra.
     */
    private void openarsuccess() {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        Intent intent = new Intent(getActivity(), YunPanResult2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("xp", sp);
        startActivity(intent);
    }

    private void openarfail() {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        MyToast.showInfo(getActivity(),"云端打开失败");
    }

    /**
     * A vip value of 0 shows the membership prompt. Any other value offers the choice between fast
     * and cloud preview.
     */
    private void lixianfunction(int pos) {
        selectpos = pos;
        //判定当前用户的权限
        if (UserUtil.getCurrentUser(getActivity()).getVip() == 0) {
            showunleel();
        } else {
            //显示云端预览还是快速预览的对话框
            showroaddialog();
        }
    }

    /**
     * A cancelable choice dialog. Each option first dismisses it, then fastreview leads to
     * openfast and cloud to the server request.
     */
    private void showroaddialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_v2_preview, null);
        TextView fastreview = view.findViewById(R.id.fastreview);
        TextView cloud = view.findViewById(R.id.cloud);
        fastreview.setOnClickListener(v -> fastclick());
        cloud.setOnClickListener(v -> cloudclick());
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Passes the selected row's magcode as "hash" and 0 as "issave".
     */
    private void openfast() {
        Intent intent = new Intent(getActivity(), FastReviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("hash", list.get(selectpos).getMagcode());
        intent.putExtra("issave", 0);
        startActivity(intent);
    }

    /**
     * Replaces the choice dialog with a non-cancelable wait dialog before the request starts. The
     * Handler closes it on 5000 or 5001.
     */
    private void cloudclick() {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        showwaidialog();
        LXRequestPO lx = new LXRequestPO();
        lx.setUrl(list.get(selectpos).getMagcode());
        // Uses the user's phone number as the uid, as the list requests do.
        lx.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
        lx.setIsnew(false);
        openarmagnet(lx);
    }

    private void fastclick() {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        openfast();
    }

    /**
     * A null reply maps to 5001 and any other reply to 5000. A stream error also maps to 5001.
     */
    void openarmagnet(LXRequestPO lx){
        disposables.add(openarObservable(lx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SAddUrlResponsePO>() {
                    @Override
                    public void onNext(SAddUrlResponsePO dz) {

                        if(dz==null){
                            handler.sendEmptyMessage(5001);
                        }
                        else{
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
                })
        );
    }

    Observable<SAddUrlResponsePO> openarObservable(LXRequestPO lx) {
        return Observable.defer(new Supplier<ObservableSource<? extends SAddUrlResponsePO>>() {
            @Override
            public ObservableSource<? extends SAddUrlResponsePO> get() throws Throwable {
                // The assignment stores the reply in sp before it is emitted. By the time the
                // Handler sees 5000, sp therefore holds that same reply.
                return Observable.just(sp=openarfuction(lx));
            }
        });
    }

    /**
     * Follows the same encode, request, decode pattern as getListfuction, but parses a single
     * SAddUrlResponsePO.
     */
    private SAddUrlResponsePO openarfuction(LXRequestPO lx) {
        //提交离线任务
        String path = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/AddNewTaskServlet.do?url=";
        Gson gson = new Gson();
        String json = gson.toJson(lx);
        String postrequest = HttpUtil.get(path + AES.encode(json));
        if (!StringUtils.isEmpty(postrequest)) {
            String d = AES.decode(postrequest);
            return gson.fromJson(d, SAddUrlResponsePO.class);
        } else {
            return null;
        }
    }

    /**
     * Shows the wait dialog before subscribing. A non-null reply posts 4000, which removes the row
     * at delpos.
     */
    void deletefile(String objectid){
        showdelwaitdialog();
        disposables.add(deleteObservable(objectid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String str) {
                        if(str==null){
                            handler.sendEmptyMessage(4001);
                        }
                        else{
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
                })
        );
    }

    Observable<String> deleteObservable(String objectid){
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(deletefilefun(objectid));
            }
        });
    }

    /**
     * Unlike the other calls, the object id is appended as is, without JSON or AES, and the raw
     * reply is returned undecoded. deletefile only checks whether it is null.
     */
    private String deletefilefun(String objectid){
        String path = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/DeleteFileServlet.do?url=";
        String ret = HttpUtil.get(path + objectid);
        if (!StringUtils.isEmpty(ret)) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Sends an update only when the reply has a positive total length, a non-empty title, and a
     * title that differs from the row's. For example, a reply titled "A" with length 1024 for a
     * row titled "B" sends that row's objectid with title "A" and size 1024.
     */
    void updatetTitle(){
        if(sp.getTotalLength()>0 && !StringUtils.isEmpty(sp.getTitle()) && !sp.getTitle().equals(list.get(selectpos).getTitle())){
            WangPanItemPo update = new WangPanItemPo();
            update.setTitle(sp.getTitle());
            update.setSize(sp.getTotalLength());
            update.setObjectid(list.get(selectpos).getObjectid());
            disposables.add(updateTitleObservable(update)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        // The reply and any error are ignored. The local row keeps its old title
                        // until a later refresh reloads the list.
                        @Override
                        public void onNext(String s) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    })
            );
        }
    }

    Observable<String> updateTitleObservable(WangPanItemPo updateitem) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(updateTitlefun(updateitem));
            }
        });
    }

    /**
     * Same AES-encoded JSON request as the other calls, but the non-empty reply is returned
     * without decoding.
     */
    private String updateTitlefun(WangPanItemPo updateitem) {
        String path = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/UpdateTitleServlet.do?url=";
        Gson gson = new Gson();
        String json = gson.toJson(updateitem);

        String ret = HttpUtil.get(path + AES.encode(json));
        if (!StringUtils.isEmpty(ret)) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Non-cancelable, so only the Handler closes it once the open reply arrives.
     */
    private void showwaidialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialong_wait_openmagnet, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Non-cancelable, so it stays until code 4000 or 4001 dismisses it.
     */
    private void showdelwaitdialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialong_wait_deletefile, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showclipdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("检测到新内容");
        builder.setMessage("系统检测到粘贴板有可离线内容,是否上传?");
        builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();


            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button reads the row's objectid when tapped and passes it to deletefile. Inside
     * both listeners, dialog is the callback parameter, which shadows the field.
     */
    private void showdeletedialog(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除确认");
        builder.setMessage("确定要删除这个文件吗?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                deletefile(list.get(pos).getObjectid());


            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog is kept in a local variable, not the field, so the Handler's dismiss calls never
     * close this prompt.
     */
    private void showunleel() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("权限不足");
        alert.setMessage("预览云端大文件需要会员权限,请开通会员后使用");
        alert.setCancelable(true);
        alert.setPositiveButton("开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openvipcenter();
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();

        dialog.show();
    }

    private void openvipcenter() {
        //跳转到购买界面
        Intent intent = new Intent(getActivity(), RechargeCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the pending calls stops their observers from posting codes after the fragment
        // is destroyed.
        disposables.clear();
    }

    /**
     * These helpers only post codes. The list itself was already changed on the main thread inside
     * getList.
     */
    private void refreshsuccess(){
        handler.sendEmptyMessage(2000);
    }

    private void loadmoresuccess(){
        handler.sendEmptyMessage(3000);
    }

    private void loadmorefail(){
        handler.sendEmptyMessage(3001);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        if (UserUtil.getCurrentUser(getActivity()) != null) {
            YunPanListRequestPO yp = new YunPanListRequestPO();
            yp.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
            // Uses the last row's pid as the paging cursor. For example, a last row with pid 57
            // sends pid 57, while an empty list sends 0, the same value a refresh sends.
            if (list != null && list.size() > 0) {
                yp.setPid(list.get(list.size() - 1).getPid());
            } else {
                yp.setPid(0);
            }
            getList(yp);
        } else {
            // Without a logged-in user no request is made, and the footer is stopped after 2000
            // ms.
            refreshlayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshlayout.finishLoadMore();
                }
            }, 2000);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Setting isfirst before the call makes the reply replace the list, and pid 0 asks for the
        // first page.
        isfirst = true;
        if (UserUtil.getCurrentUser(getActivity()) != null) {
            YunPanListRequestPO yp = new YunPanListRequestPO();
            yp.setUid(UserUtil.getCurrentUser(getActivity()).getPhonenum());
            yp.setPid(0);
            getList(yp);
        } else {
            refreshlayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshlayout.finishRefresh();
                    // Without a user, the header stops after 2000 ms and the no-more-data state is
                    // reset so load-more can run again.
                    refreshlayout.resetNoMoreData();
                }
            }, 2000);
        }
    }

}
