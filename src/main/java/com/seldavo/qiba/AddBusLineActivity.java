/*
 * Screen where the user picks a bus line, then a direction, then a station in the saved city, and
 * submits them as a followed line. Each of the three inputs has a dropdown list that onClickWhere
 * opens or closes, driven by arrow clicks, focus changes and taps. The line list is built once, on
 * first opening. The direction and station lists are rebuilt on every opening from the current
 * line text and mCurDirection. onClickAdd checks the choice and hands it to BusModule, whose
 * result comes back as an EventBus event that closes the screen on success.
 */
package com.seldavo.qiba;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.RTBusSearchAdapter;
import com.seldavo.bean.RTBusCityInfo;
import com.seldavo.bean.RTBusLineInfo;
import com.seldavo.bean.RTBusSearchInfo;
import com.seldavo.bean.RTBusStationInfo;
import com.seldavo.config.RTBusCityManager;
import com.seldavo.config.RTBusLineManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.BusModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.util.BusLineLoader;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AddBusLineActivity extends BaseActivity {

    /**
     * Values passed to onClickWhere to say which dropdown to open; ON_NOTHING closes all three.
     */
    private final static int ON_LINE = 0;
    private final static int ON_DIRECTION = 1;
    private final static int ON_STATION = 2;
    private final static int ON_NOTHING = -1;

    private TextView mTVTitle = null;
    private ImageView mIVBack = null;

    private EditText mETLine = null;
    private ImageView mIVLine = null;
    private EditText mETDirection = null;
    private ImageView mIVDirection = null;
    private EditText mETStation = null;
    private ImageView mIVStation = null;

    private PullToRefreshListView mLVLines = null;
    private PullToRefreshListView mLVDirections = null;
    private PullToRefreshListView mLVStations = null;

    /**
     * Backing lists handed to the three adapters in init; they are changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<RTBusSearchInfo> mListLines = null;
    private List<RTBusSearchInfo> mListDirections = null;
    private List<RTBusSearchInfo> mListStations = null;

    private RTBusSearchAdapter mLinesAdapter = null;
    private RTBusSearchAdapter mDirectionAdapter = null;
    private RTBusSearchAdapter mStationsAdapter = null;

    /**
     * Set after the first loadLines call, so the line list is filled at most once per activity; a
     * later failed load is not retried here.
     */
    private boolean isLoadLines = false;

    private TextView mTVAdd = null;
    private TextView mTVFocus = null;

    /**
     * Direction value of the chosen direction item, not its displayed text; reset to "" when a new
     * line is picked. loadStations and onClickAdd both depend on it.
     */
    private String mCurDirection = "";
    /**
     * Set only by onAddLineSucceed; onBackPressed turns it into the result code.
     */
    private boolean isAdded = false;

    private Logger mLogger = Logger.getLogger(AddBusLineActivity.class);

    private BusModule mBusModule = BusModule.getInstance();

    @Override
    protected void onPause() {
        // Ends the analytics page started in onResume, naming it by the split class name so the
        // two calls match.
        super.onPause();
        MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; finishSelf removes it again.
        QiBaApplication.getApplication().addActivity(this);
        setContentView(R.layout.activity_addbusline);
        setStatusBar();
        // Needed so onEventMainThread receives the add-line result; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up views, wires listeners, creates lists and adapters, then installs the text watcher
     * and starts loading lines. The adapters must exist before setEditWatcher, because its watcher
     * filters mLinesAdapter.
     */
    protected void init() {
        mTVTitle = (TextView)findViewById(R.id.idTitle);
        mIVBack = (ImageView)findViewById(R.id.idBack);

        mETLine = (EditText)findViewById(R.id.idETLine);
        mIVLine = (ImageView)findViewById(R.id.idIVLineArrow);
        mETDirection = (EditText)findViewById(R.id.idETDirection);
        mIVDirection = (ImageView)findViewById(R.id.idIVDirectionArrow);
        mETStation = (EditText)findViewById(R.id.idETStation);
        mIVStation = (ImageView)findViewById(R.id.idIVStationArrow);

        mLVLines = (PullToRefreshListView)findViewById(R.id.idLVLines);
        mLVDirections = (PullToRefreshListView)findViewById(R.id.idLVDirection);
        mLVStations = (PullToRefreshListView)findViewById(R.id.idLVStation);

        mTVAdd = (TextView)findViewById(R.id.idTVAdd);

        mTVFocus = (TextView)findViewById(R.id.idTVFocus);

        mTVTitle.setText(getResources().getString(R.string.addLineBtnAdd));

        // Keep the initial focus away from the line input
        mTVFocus.setFocusable(true);
        mTVFocus.setFocusableInTouchMode(true);
        mTVFocus.requestFocus();
        mTVFocus.requestFocusFromTouch();

        mIVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so back is not handled twice.
                if (!Utility.isFastClick())
                    onBackPressed();
            }
        });

        // Each arrow toggles its own list: closes everything if that list is showing, otherwise
        // opens it.
        mIVLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLVLines.getVisibility() == View.VISIBLE) {
                    onClickWhere(ON_NOTHING);
                    mIVLine.setImageResource(R.drawable.addline_arrow_down);
                } else {
                    onClickWhere(ON_LINE);
                }
            }
        });

        mIVDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLVDirections.getVisibility() == View.VISIBLE) {
                    onClickWhere(ON_NOTHING);
                    mIVDirection.setImageResource(R.drawable.addline_arrow_down);
                } else {
                    onClickWhere(ON_DIRECTION);
                }
            }
        });

        mIVStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLVStations.getVisibility() == View.VISIBLE) {
                    onClickWhere(ON_NOTHING);
                    mIVStation.setImageResource(R.drawable.addline_arrow_down);
                } else {
                    onClickWhere(ON_STATION);
                }
            }
        });

        // Gaining focus opens the field's list and losing it closes all lists; moving between
        // fields therefore closes one list and opens the next.
        mETLine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onClickWhere(ON_LINE);
                } else {
                    onClickWhere(ON_NOTHING);
                }
            }
        });

        mETStation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onClickWhere(ON_STATION);
                } else {
                    onClickWhere(ON_NOTHING);
                }
            }
        });

        mETDirection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onClickWhere(ON_DIRECTION);
                } else {
                    onClickWhere(ON_NOTHING);
                }
            }
        });

        // Taps on a field that already has focus do not fire a focus change, so these click
        // listeners reopen the list in that case.
        mETLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWhere(ON_LINE);
            }
        });

        mETDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWhere(ON_DIRECTION);
            }
        });

        mETStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWhere(ON_STATION);
            }
        });

        mTVAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAdd();
            }
        });

        // Direction and station can only be picked from the lists
        mETDirection.setKeyListener(null);
        mETStation.setKeyListener(null);

        // Created before the adapters, which are built on these lists.
        mListLines = new ArrayList<RTBusSearchInfo>();
        mListDirections = new ArrayList<RTBusSearchInfo>();
        mListStations = new ArrayList<RTBusSearchInfo>();

        mLinesAdapter = new RTBusSearchAdapter(this, mListLines);
        mDirectionAdapter = new RTBusSearchAdapter(this, mListDirections);
        mStationsAdapter = new RTBusSearchAdapter(this, mListStations);

        mLVLines.setAdapter(mLinesAdapter);
        mLVDirections.setAdapter(mDirectionAdapter);
        mLVStations.setAdapter(mStationsAdapter);

        mLVLines.setOnItemClickListener(mLinesItemClickListener);
        mLVDirections.setOnItemClickListener(mDirectionsItemClickListener);
        mLVStations.setOnItemClickListener(mStationsItemClickListener);

        setEditWatcher();
        checkLines();
    }

    protected void setEditWatcher() {
        mETLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to the line text filters the line list by what was typed; how
                // matching works is up to RTBusSearchAdapter's filter.
                mLinesAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Looks up the city saved in preferences and asks BusLineLoader to load its lines by the
     * city's pkname. The callback does nothing, so the visible list is not refreshed when loading
     * ends; it is built from RTBusLineManager only when the line list is first opened. An unknown
     * city only shows a toast.
     */
    protected void checkLines() {
        String curCityName = SharedPreferencesManager.getInstance().getCityName();
        RTBusCityInfo cityInfo = RTBusCityManager.getInstance().getCurBusCityInfo(curCityName);
        if (cityInfo != null) {
            BusLineLoader.getInstance().loadLines(
                    this,
                    cityInfo.getPkname(),
                    new BusLineLoader.OnBusLineLoaderCallBack() {
                        @Override
                        public void onFinish() {
                        }
                    }
            );
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.addLineCheckLinesFailedTip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns every loaded line into a search item of short name and direction, then removes
     * repeats. Which items count as repeats depends on RTBusSearchInfo's equals and hashCode. A
     * null result from RTBusLineManager shows a toast and leaves the list as it was.
     */
    protected void loadLines() {
        ArrayList<RTBusLineInfo> lines = RTBusLineManager.getInstance().getLinesInfo();
        if (lines != null) {
            for (RTBusLineInfo lineInfo : lines) {
                mListLines.add(new RTBusSearchInfo(lineInfo.getShortname(), lineInfo.getDirection()));
            }

            // Drop duplicate entries while keeping their order
            Set<RTBusSearchInfo> set = new LinkedHashSet<RTBusSearchInfo>();
            set.addAll(mListLines);

            mListLines.clear();
            mListLines.addAll(set);

            mLinesAdapter.notifyDataSetChanged();
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.addLineLoadLinesFailedTip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the line name typed so far and lists its directions. Each item shows "start-end" (a
     * line from A to B gives "A-B") and carries the direction value that selection copies into
     * mCurDirection. With no line text or no directions found, only the direction field is
     * cleared.
     */
    protected void loadDirections() {
        String linename = mETLine.getText().toString();
        if (linename != null && !linename.isEmpty()) {
            List<RTBusLineInfo> dirs = RTBusLineManager.getInstance().getDirections(linename);
            if (dirs != null && !dirs.isEmpty()) {
                mListDirections.clear();
                for (RTBusLineInfo info : dirs) {
                    mListDirections.add(new RTBusSearchInfo(info.getStartstation() + "-" + info.getEndstation(), info.getDirection()));
                }
                mDirectionAdapter.notifyDataSetChanged();
            }
            else {
                mETDirection.setText("");
            }
        }
        else {
            mETDirection.setText("");
        }
    }

    /**
     * Lists the stations of the typed line in mCurDirection, tagging each item with that
     * direction. With no line text or no stations found, the station field is cleared instead.
     */
    protected void loadStations() {
        String linename = mETLine.getText().toString();
        if (linename != null && !linename.isEmpty()) {
            List<RTBusStationInfo> stations = RTBusLineManager.getInstance().getStations(linename, mCurDirection);
            if (stations != null && !stations.isEmpty()) {
                mListStations.clear();
                for (RTBusStationInfo info : stations) {
                    mListStations.add(new RTBusSearchInfo(info.getName(), mCurDirection));
                }
                mStationsAdapter.notifyDataSetChanged();
            }
            else {
                mETStation.setText("");
            }
        }
        else {
            mETStation.setText("");
        }
    }

    /**
     * Each opening case acts only if its list is not already visible: it shows that list, hides
     * the other two, points its arrow up and the others down, then loads data. Calling an opening
     * case for a list already open does nothing.
     */
    protected void onClickWhere(int where) {
        switch (where) {
            case ON_NOTHING:
            {
                mLVStations.setVisibility(View.GONE);
                mLVDirections.setVisibility(View.GONE);
                mLVLines.setVisibility(View.GONE);
                mIVDirection.setImageResource(R.drawable.addline_arrow_down);
                mIVStation.setImageResource(R.drawable.addline_arrow_down);
                mIVLine.setImageResource(R.drawable.addline_arrow_down);
                break;
            }
            case ON_LINE:
            {
                // The !isLoadLines test lets the first call load lines even if the line list
                // already happens to be visible.
                if (mLVLines.getVisibility() != View.VISIBLE || !isLoadLines) {
                    mLVStations.setVisibility(View.GONE);
                    mLVDirections.setVisibility(View.GONE);
                    mLVLines.setVisibility(View.VISIBLE);
                    mIVLine.setImageResource(R.drawable.addline_arrow_up);
                    mIVStation.setImageResource(R.drawable.addline_arrow_down);
                    mIVDirection.setImageResource(R.drawable.addline_arrow_down);
                    if (!isLoadLines) {
                        loadLines();
                        isLoadLines = true;
                    }
                }
                break;
            }
            case ON_DIRECTION:
            {
                if (mLVDirections.getVisibility() != View.VISIBLE) {
                    mLVStations.setVisibility(View.GONE);
                    mLVDirections.setVisibility(View.VISIBLE);
                    mLVLines.setVisibility(View.GONE);
                    mIVDirection.setImageResource(R.drawable.addline_arrow_up);
                    mIVStation.setImageResource(R.drawable.addline_arrow_down);
                    mIVLine.setImageResource(R.drawable.addline_arrow_down);
                    // Directions are reloaded on every opening, so they follow whatever line name
                    // is in the field now.
                    loadDirections();
                }
                break;
            }
            case ON_STATION:
            {
                if (mLVStations.getVisibility() != View.VISIBLE) {
                    mLVStations.setVisibility(View.VISIBLE);
                    mLVDirections.setVisibility(View.GONE);
                    mLVLines.setVisibility(View.GONE);
                    mIVStation.setImageResource(R.drawable.addline_arrow_up);
                    mIVLine.setImageResource(R.drawable.addline_arrow_down);
                    mIVDirection.setImageResource(R.drawable.addline_arrow_down);
                    loadStations();
                }
                break;
            }
        }
    }

    /**
     * Checks the city id, line, direction and station in that order. The first that fails shows
     * its own toast and stops. If all pass, it shows the loading dialog and sends the request. The
     * dialog stays until onEventMainThread reports success or failure.
     */
    protected void onClickAdd() {
        String curCityName = SharedPreferencesManager.getInstance().getCityName();
        RTBusCityInfo cityInfo = RTBusCityManager.getInstance().getCurBusCityInfo(curCityName);
        // A city that cannot be found is treated like a missing id.
        String cityid = cityInfo != null ? cityInfo.getId() : null;
        if (cityid == null || cityid.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.addLineNoSuchCity), Toast.LENGTH_SHORT).show();
            return;
        }

        String linename = mETLine.getText().toString();
        boolean bRet = RTBusLineManager.getInstance().isLegalLine(linename);
        if (!bRet) {
            Toast.makeText(this, getResources().getString(R.string.addLineNoSuchLine), Toast.LENGTH_SHORT).show();
            return;
        }

        // Validation uses mCurDirection, so typing text cannot stand in for picking a direction
        // from the list.
        bRet = RTBusLineManager.getInstance().isLegalDirection(linename, mCurDirection);
        if (!bRet) {
            Toast.makeText(this, getResources().getString(R.string.addLineNoSuchDirection), Toast.LENGTH_SHORT).show();
            return;
        }
        String stationname = mETStation.getText().toString();
        bRet = RTBusLineManager.getInstance().isLegalStation(linename, mCurDirection, stationname);
        if (!bRet) {
            Toast.makeText(this, getResources().getString(R.string.addLineNoSuchStation), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingDlg("");
        mBusModule.modifyFollowedLine(
                cityid, linename, stationname, mCurDirection, 0);
    }

    /**
     * isAdded must be set before onBackPressed, which reads it to choose the result code.
     */
    public void onAddLineSucceed(String err) {
        isAdded = true;
        hideLoadingDlg();
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    public void onAddLineFailed(String err) {
        hideLoadingDlg();
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    private AdapterView.OnItemClickListener mLinesItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id from the adapter is used instead of position, since position also counts
            // any header rows the list adds.
            int pos = Long.valueOf(id).intValue();
            RTBusSearchInfo line = (RTBusSearchInfo)mLinesAdapter.getItem(pos);

            // Clears the direction, station and mCurDirection on every line tap, even when no item
            // is found, since they belong to the previous line.
            mETDirection.setText("");
            mETStation.setText("");
            mCurDirection = "";

            if (line != null) {
                mETLine.setText(line.getContent());
                onClickWhere(ON_NOTHING);
            }
        }
    };

    private AdapterView.OnItemClickListener mDirectionsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pos = Long.valueOf(id).intValue();
            RTBusSearchInfo dir = (RTBusSearchInfo)mDirectionAdapter.getItem(pos);
            if (dir != null) {
                mETDirection.setText(dir.getContent());
                // Stores the item's direction value, which loadStations and the legality checks
                // use; the field shows only the start-end text.
                mCurDirection =  dir.getDirection();
                onClickWhere(ON_NOTHING);
            }
        }
    };

    private AdapterView.OnItemClickListener mStationsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pos = Long.valueOf(id).intValue();
            RTBusSearchInfo station = (RTBusSearchInfo)mStationsAdapter.getItem(pos);
            // A station tap only fills the text field; it changes no other state.
            if (station != null) {
                mETStation.setText(station.getContent());
                onClickWhere(ON_NOTHING);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is handled by the base class first; the code then sets result 1 if a line was
        // added, else 0, and runs finishSelf.
        super.onBackPressed();
        // Result 1 means a line was added
        if (isAdded) {
            setResult(1);
        }
        else {
            setResult(0);
        }
        finishSelf();
    }

    @Override
    public void finishSelf() {
        // Removes the activity from the application's list before finishing, matching the add in
        // onCreate.
        QiBaApplication.getApplication().removeActivity(this);
        finish();
        super.finishSelf();
    }

    /**
     * EventBus calls this method on the main thread, so the toasts and dialog calls are made
     * there. Only the two modify-followed-line events are acted on; any other event is ignored.
     */
    public void onEventMainThread(EventPkg event) {
        if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_SUCCEED)) {
            mLogger.i("add bus line succeed...");
            onAddLineSucceed("成功添加关注线路");
        }
        else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_FAILED)) {
            mLogger.i("add bus line failed...");
            onAddLineFailed("添加关注线路失败");
        }
    }
}
