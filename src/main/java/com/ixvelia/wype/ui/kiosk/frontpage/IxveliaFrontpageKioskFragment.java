/*
 * Builds a kiosk front page that lists ordinary titles plus, for each customer the user owns books
 * from, the newest book the user owns. onCreateView parses the user's book_list into
 * ownedBooksHash (customer to highest owned book number) and then starts executeFetchingTitlesRx.
 * That method loads the configured titles on an io thread and requests the provisionals of each
 * owned customer's folder. On the main thread it picks one book per customer, sorts the items and
 * replaces mProvisionals. setupAdapter then rebuilds the grid adapter and passes it the same
 * ownedBooksHash map.
 */
package com.ixvelia.wype.ui.kiosk.frontpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import io.reactivex.Single;

import com.ixvelia.wype.R;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;
import com.velrotor.reader.base.model.TitlesKt;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IxveliaFrontpageKioskFragment extends KioskTitleFragment {

    private static final String TAG = KioskTitleFragment.class.getSimpleName();

    private View mWaterMarkOverlay;

    /**
     * Maps a customer to the highest book number the user owns. It is filled in onCreateView and
     * lowered by findLatestOwnedBookProvisional to the number actually picked. Whether a customer
     * is a key here decides how its title is fetched, and the map object itself is handed to each
     * new adapter.
     */
    private HashMap<String, Integer> ownedBooksHash = new HashMap<>();

    /**
     * Returns the provisional with the highest trailing title number that does not exceed the
     * customer's owned number, or null when none qualifies. The number is the last space-separated
     * word of the title. With 3 owned and titles "Book 1", "Book 2" and "Book 5", it picks "Book
     * 2", because 5 is over the limit. Since maxBookNumber starts at 0, numbers of 0 or below are
     * never picked.
     */
    private ProvisionalKt.ProvisionalItem findLatestOwnedBookProvisional(List<ProvisionalKt.ProvisionalItem> provisionalItems) {
        ProvisionalKt.ProvisionalItem ownedProvisionalItem = null;
        int bookNumber = 0;
        int maxBookNumber = 0;

        for (ProvisionalKt.ProvisionalItem provisional : provisionalItems) {


            String strings[] = provisional.getTitle().split(" ");
            String intSubString = strings[strings.length - 1];
            try {
                bookNumber = Integer.parseInt(intSubString);

                // Unboxes the owned number for this customer, so the customer must be a key of
                // ownedBooksHash. The fetch only sends owned customers' provisionals here.
                int customerBookNumber = ownedBooksHash.get(provisional.getCustomer());

                if (bookNumber <= customerBookNumber && bookNumber > maxBookNumber) {

                    ownedProvisionalItem = provisional;
                    maxBookNumber = bookNumber;
                }
            } catch (NumberFormatException e) {
                // A title whose last word is not an integer is logged and skipped.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
            // Writes the chosen number back, so later calls and the adapter see the lowered limit.
            // In the example above, 3 becomes 2.
            if(ownedProvisionalItem != null)
                ownedBooksHash.put(ownedProvisionalItem.getCustomer(),maxBookNumber);
            return ownedProvisionalItem;
    }

    public static IxveliaFrontpageKioskFragment newInstance(Bundle arguments) {
        IxveliaFrontpageKioskFragment fragment = new IxveliaFrontpageKioskFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private VolatileResources mResources;

    /**
     * provisionalItems is filled in two stages. Inside flatMap it receives titles of customers
     * without owned books, and later the subscriber adds one chosen book per owned customer. Both
     * stages add to the same list, and flatMap finishes before the subscriber runs.
     */
    @Override
    protected void executeFetchingTitlesRx() {

        final ArrayList<ProvisionalKt.ProvisionalItem> provisionalItems = new ArrayList<>();

        kioskRepository.getTitles(Arrays.asList(mTitles))
                .flatMap((TitlesKt titles) -> {
                    ArrayList<Single<ProvisionalKt>> provisionalsSingle = new ArrayList<>();
                    for (TitleItem title : titles.getTitles()) {

                        if (title != null && title.getEdition() != null) {
                            final ProvisionalKt.ProvisionalItem replacement = IxveliaProvisionalTitleConverter.replaceTitleWithEdition(title.getEdition(), title);
                            replacement.setFromTitles(true);

                            // An owned customer's title entry is not shown itself. Instead the
                            // provisionals of its "customer/folderId" are fetched so that a
                            // specific book can be picked from them.
                            if (ownedBooksHash.containsKey(replacement.getCustomer() )){
                                String[] customerFolderIdArray = new String[1];
                                customerFolderIdArray[0] = replacement.getCustomer() + "/" + replacement.getFolderId();
                                provisionalsSingle.add(kioskRepository.getProvisionals(customerFolderIdArray));
                            }
                            else
                                provisionalItems.add(replacement);
                        }
                    }
                    // With no owned customers the merge is empty and toList emits an empty list,
                    // so the subscriber still sorts and sets up the adapter.
                    return Single.merge(provisionalsSingle).toList();
                })
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                            for (ProvisionalKt provisional : result) {
                                ProvisionalKt.ProvisionalItem ixveliaProvisional = findLatestOwnedBookProvisional(provisional.getProvisionalItems());
                                if (ixveliaProvisional != null)
                                    provisionalItems.add(ixveliaProvisional);
                            }
                            // The config flag overrides the title_sort_newest_first resource
                            // default. This step reads mResources, which onCreate sets before
                            // onCreateView starts the fetch.
                            if (mConfig.optBoolean("title_sort_newest_first",
                                    mResources.getBoolean(R.bool.title_sort_newest_first))) {
                                // Sort by date, newest first
                                Collections.sort(provisionalItems,
                                        (provisional1, provisional2) -> provisional2.getPublicationDate().compareTo(provisional1.getPublicationDate()));
                            } else {
                                List<String> titles = Arrays.asList(mTitles != null && mTitles.length != 0 ? mTitles : UserConfig.getTitles());
                                // Orders items by the index of their "customer/folderId" key in
                                // the title list. A key missing from the list gets index -1 and
                                // sorts ahead of the listed ones.
                                Collections.sort(provisionalItems,
                                        (provisional1, provisional2) -> titles.indexOf(provisional1.getCustomer() + "/" + provisional1.getFolderId())
                                                - titles.indexOf(provisional2.getCustomer() + "/" + provisional2.getFolderId()));
                            }

                            mProvisionals.clear();
                            mProvisionals.addAll(provisionalItems);

                            setupAdapter();
                        },
                        error -> {
                            // On failure mProvisionals keeps its earlier contents, and the grid is
                            // rebuilt from them.
                            L.i(TAG, "IOException: " + error.getMessage(), error);
                            // Nothing fetched: the empty front page shows its watermark.
                            setupAdapter();
                        }
                );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = Application.getVR();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.frontpage_kiosk_grid_fragment, container, false);

        initiateVariables(v);
        mWaterMarkOverlay = v.findViewById(R.id.watermark_overlay);

        setupOnScrollListener();

        // book_list holds comma-separated "customer-number" entries, so "a-3,b-7" gives {a=3, b=7}
        // and a repeated customer keeps its last number. An empty value, or one containing "null",
        // leaves the map empty. An entry whose number part is not an integer is logged and left
        // out.
        String[] book_list = null;
        if (!TextUtils.isEmpty(User.getString("book_list")) && !User.getString("book_list").contains("null"))
            book_list = User.getString("book_list").split(",");

        if (book_list != null) {
            for (String mbookString : book_list) {
                final String[] bookString = mbookString.split("-");
                try {
                    ownedBooksHash.put(bookString[0], Integer.parseInt(bookString[1]));
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        }

        // Runs after the map is filled, because the fetch uses the map to decide which titles need
        // a book lookup.
        executeFetchingTitlesRx();

        return v;
    }


    @Override
    protected void setupAdapter() {
        // Builds a fresh adapter on every call, so each rebuild re-reads mProvisionals and the
        // current ownedBooksHash.
        mAdapter = new IxveliaKioskGridAdapter(mActivity, mProvisionals, mDemoProvisional, mIsSectionsUnderCoverCard, mArchiveEnable,ownedBooksHash);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The owned-titles pager and the loading footer span the whole row, and every
                // other card takes one column.
                switch (IxveliaFrontpageKioskFragment.this.mAdapter.getItemViewType(position)) {
                    case IxveliaKioskGridAdapter.OWNED_TITLES:
                        return mAmountOfGridSpans;
                    // loading-more footer
                    case IxveliaKioskGridAdapter.LOADING_CONTENT:
                        return mAmountOfGridSpans;
                    default:
                        return 1;
                }
            }
        });

        if (mWaterMarkOverlay != null) {
            mWaterMarkOverlay.setVisibility(mProvisionals.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


}
