/*
 * Main screen that lists the server's broadcast channels and sends channel commands through one
 * MyTvStationRequester. On each resume it reloads settings into the requester, then on a
 * background task checks the server API version and, if it matches, fetches the channel list; a
 * Timer then repeats the fetch at the configured number of seconds. RefreshChannels runs on the UI
 * thread, the AsyncTask thread and the timer thread, so it posts all of its view work through
 * runOnUiThread and refills the shared Channels list there. After requests the code reads the
 * requester's LastError and LastCommandErrored fields, and a pending error stops the timer and
 * offers retry, settings or exit.
 */
package nz.co.dalvivan.mytvstation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
    /**
     * Fixed port for the RTSP stream. It is separate from the configurable command port in the
     * settings and is joined into the URI in PlayWithInternalPlayer.
     */
    private static final String HOST_STREAMING_PORT = "5554";

    // Interval between sending commands to the server and refreshing the channel list.
    private static final int SERVER_REQUEST_DELAY = 200;
    // Delay in between broadcasting and playing the video.
    private static final int DELAY_BETWEEN_BROADCAST_AND_PLAY = 1000;

    /**
     * One requester serves every call on this screen. LoadSettings sets its address, port and
     * timeouts, and its error fields are read after requests.
     */
    private MyTvStationRequester tvSR = new MyTvStationRequester();

    // The list of channels currently on the server.
    private ArrayList<ChannelInfo> Channels = new ArrayList<ChannelInfo>();

    /**
     * Created in onCreate and refilled from preferences on each onResume. Its HostAddress decides
     * whether any refresh is attempted.
     */
    private ApplicationSettings appSettings;
    /**
     * Null whenever no auto refresh is scheduled. EnableRefreshTimer and DisableRefreshTimer keep
     * at most one timer alive through this field.
     */
    private Timer RefreshTimer = null;

    private ListView lstChannels;

    /**
     * Root layout looked up in MapUi. The ad banner is inserted at child index 0, ahead of the
     * channel list.
     */
    private LinearLayout layout;
    private AdView adView;

    /////////////////////////////////////////////////////////////////
    // Activity event handlers.
    /////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = new ApplicationSettings();

        // Window features must be requested before setContentView or Android throws.
        // FEATURE_INDETERMINATE_PROGRESS provides the title-bar spinner that RefreshChannels
        // switches on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.main);

        try {
            Context context = getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package to read its version name. The title becomes the app
            // name followed by that version in brackets; if the lookup fails, the error is only
            // logged and the default title stays.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            this.setTitle(getText(R.string.app_name) + " [" + info.versionName + "]");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "Error getting version");
        }

        // Insert the ad view at the top.
        MapUi();
        // MapUi has to run first, because SetupAdView adds the banner to the layout field that
        // MapUi sets.
        SetupAdView();
    }

    /**
     * Builds a banner ad view that spans the layout width and wraps its height, inserts it first
     * in the layout, and starts loading a non-test ad into it.
     */
    private void SetupAdView() {
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);

        layout.addView(adView, 0);

        // Initiate a generic request to load it with an ad
        AdRequest ar = new AdRequest();
        ar.setTesting(false);
        adView.loadAd(ar);
    }

    @Override
    protected void onPause() {
        // The timer is stopped while the screen is not in front. onResume starts a fresh one
        // through LoadSettings.
        DisableRefreshTimer();

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SCREEN_ORIENTATION_USER leaves the orientation to the user's own rotation preference.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        // Apply any changes in settings.
        LoadSettings();

        // If we don't have a valid server address, show the settings activity.
        if (!HostAddressLooksGood()) {
            // Nothing is fetched until the settings hold a usable address. Coming back from
            // Settings resumes this activity, which repeats the check.
            showSettings();
        } else {
            // Run the refresh in another thread that's not the UI othread. That allows me to show a dialog.
            new AsyncTask<Void, Void, Void>() {
                // Each resume creates a new task with its own dialog, shown before the background
                // work and dismissed after it.
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();

                    // Display an indeterminate progress dialog.
                    progressDialog = new ProgressDialog(Main.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Loading...");
                    // Because it cannot be cancelled, the spinner stays until onPostExecute
                    // dismisses it after the version check and fetch finish.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params)
                {
                    // Runs off the UI thread. On a version mismatch the channel fetch is skipped,
                    // and CheckServerApiVersion has already posted an alert that closes the
                    // activity.
                    CheckServerApiVersion();
                    if (!tvSR.ClientServerApiMismatch) {
                        RefreshChannels();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    progressDialog.dismiss();
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        DisableRefreshTimer();
        // Releases the banner together with the activity.
        adView.destroy();

        super.onDestroy();
    }

    /**
     * Asks the requester for the server API version. On a mismatch it stops the timer and posts an
     * alert to the UI thread, since the caller is the background task.
     */
    private void CheckServerApiVersion() {
        tvSR.GetServerApiVersion();
        if (tvSR.ClientServerApiMismatch) {
            DisableRefreshTimer();

            this.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.server_out_of_date_title)
                            .setMessage(R.string.server_out_of_date_message)
                            .setCancelable(true);

                    AlertDialog alert = builder.create();
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The alert is cancelable, and cancelling also dismisses it, so
                            // closing it by any means ends this activity.
                            Main.this.finish();
                        }
                    });

                    alert.show();
                }
            });
        }
    }

    /////////////////////////////////////////////////////////////////
    // Main form's event handlers.
    /////////////////////////////////////////////////////////////////
    private void MapUi() {
        layout = (LinearLayout) findViewById(R.id.Layout);
        // A short tap opens the same context menu as a long press, so both lead to
        // onCreateContextMenu and onContextItemSelected.
        lstChannels = (ListView) findViewById(R.id.ListView01);
        lstChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                view.showContextMenu();
            }
        });

        // Registering the list is what makes a press on a row build the menu in
        // onCreateContextMenu.
        registerForContextMenu(lstChannels);
    }

    private void PlayWithInternalPlayer(ChannelInfo c) {
        String streamingUri = "rtsp://" + tvSR.GetServerIpAddress() + ":" + HOST_STREAMING_PORT + "/" + c.StreamingUri;

        Intent intent = new Intent(this, Player.class);

        Bundle b = new Bundle();
        b.putString("uri", streamingUri);
        // The stream address is handed to the Player activity under the key "uri".
        intent.putExtras(b);

        startActivity(intent);
    }

    private void Play(ChannelInfo c) {
        PlayWithInternalPlayer(c);
    }

    /**
     * Blocks the calling thread for ms milliseconds. An interrupt ends the wait early and is only
     * logged.
     */
    private void ThreadSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.d("MAIN", e.getMessage());
        }
    }

    //////////////////////////////////////////////////////
    // Channel context menu.
    //////////////////////////////////////////////////////

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Every item is inflated first and some are then hidden by status. A status that matches
        // none of the cases below leaves all items visible.
        getMenuInflater().inflate(R.menu.channel_context_menu, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The channel is read from the list at the pressed position, so the title and the hidden
        // items reflect the last completed refresh.
        ChannelInfo c = (ChannelInfo) lstChannels.getItemAtPosition(info.position);
        menu.setHeaderTitle(c.Name);

        // Disable menus based on the channel's current status.
        if (c.MediaStatus.equals("No media")) {
            MenuItem menuItem = menu.findItem(R.id.miChannelView);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.miChannelBroadcast);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.miChannelPause);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.miChannelSeek);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.miChannelStop);
            menuItem.setVisible(false);
        } else if (c.MediaStatus.equals("Media loaded")) {
            MenuItem menuItem = menu.findItem(R.id.miChannelPause);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.miChannelStop);
            menuItem.setVisible(false);
        } else if (c.MediaStatus.startsWith("Broadcasting")) {
            MenuItem menuItem = menu.findItem(R.id.miChannelBroadcast);
            menuItem.setVisible(false);
        } else if (c.MediaStatus.startsWith("Paused")) {
            MenuItem menuItem = menu.findItem(R.id.miChannelPause);
            menuItem.setVisible(false);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The menu info carries the pressed row position, and the channel is looked up again
            // from the list at that position.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ChannelInfo c = (ChannelInfo) lstChannels.getItemAtPosition(info.position);

            switch (item.getItemId()) {
                case R.id.miChannelLoadMedia:
                    ShowBrowseDialog(c);
                    break;

                case R.id.miChannelBroadcast:
                    tvSR.Broadcast(c);

                    // Delay after issuing the command in order to see the effects of the command in the subsequent refresh.
                    ThreadSleep(SERVER_REQUEST_DELAY);
                    RefreshChannels();

                    break;

                case R.id.miChannelView:
                    // First broadcast the channel, wait, then call play.
                    tvSR.Broadcast(c);
                    // This wait is 1000 ms, against 200 ms for the commands that are followed by a
                    // refresh. No refresh follows here; Play starts at once after the wait.
                    ThreadSleep(DELAY_BETWEEN_BROADCAST_AND_PLAY);
                    Play(c);

                    break;

                case R.id.miChannelPause:
                    tvSR.Pause(c);

                    // Delay after issuing the command in order to see the effects of the command in the subsequent refresh.
                    ThreadSleep(SERVER_REQUEST_DELAY);
                    RefreshChannels();

                    break;

                case R.id.miChannelSeek:
                    // No command is sent here. The seek is issued later, from the dialog's dismiss
                    // listener.
                    ShowSeekDialog(c);
                    break;

                case R.id.miChannelStop:
                    tvSR.Stop(c);

                    // Delay after issuing the command in order to see the effects of the command in the subsequent refresh.
                    ThreadSleep(SERVER_REQUEST_DELAY);
                    RefreshChannels();

                    break;
            }

            // Every item, handled or not, ends by returning the base class result.
            return super.onContextItemSelected(item);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the seek dialog for one channel. When it is dismissed with SetSeek true, it broadcasts
     * the channel, seeks to the chosen percent and refreshes the list.
     */
    private void ShowSeekDialog(final ChannelInfo c) {
        final SeekDialog dialog = new SeekDialog(this, c);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only a dismissal with SetSeek set sends any command; any other close of the
                // dialog does nothing.
                if (dialog.SetSeek == true) {
                    Main.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // The order is broadcast first, then the seek to dialog.SeekPercent,
                            // then a refresh to show the result.
                            tvSR.Broadcast(c);
                            tvSR.SeekPercent(c, dialog.SeekPercent);
                            RefreshChannels();
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    /**
     * Browsing starts from channel.MediaFilename.path(). If the request leaves LastError
     * non-empty, a long toast shows the error and no dialog opens.
     */
    private void ShowBrowseDialog(final ChannelInfo channel) {
        ArrayList<BrowseItem> items = tvSR.Browse(channel.MediaFilename.path());

        if (tvSR.LastError.length() != 0) {
            Toast.makeText(getApplicationContext(), String.format("Error: %s.", tvSR.LastError), Toast.LENGTH_LONG).show();
        } else {
            ShowBrowseDialog(channel, items);
        }
    }

    // Creates a select file combo dialog and links its selection to loading the media file onto the specified channel.
    // Set 'items' if you want to use an existing list and show a new dialog (i.e. don't do the logic that  would re-generate the
    // items list).
    private void ShowBrowseDialog(final ChannelInfo channel, ArrayList<BrowseItem> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Browse media");

        final BrowseItemArrayAdapter adapter = new BrowseItemArrayAdapter(getApplicationContext(), R.layout.browse_item_row, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // item is the index of the clicked row in the adapter.
                BrowseItem bi = adapter.getItem(item);

                // If null selected as item, nothing happens.
                if (bi == null) {
                }
                // If a directory selected from within the list.
                else if (bi.IsFolder) {
                    // A folder click fetches that folder and replaces this dialog with a new one
                    // built on the result. On error the current dialog stays open and a toast
                    // shows the error.
                    ArrayList<BrowseItem> newItems = tvSR.Browse(bi.Path);
                    if (tvSR.LastError.length() != 0) {
                        Toast.makeText(getApplicationContext(), String.format("Error: %s.", tvSR.LastError), Toast.LENGTH_LONG).show();
                    } else {
                        dialog.cancel();
                        ShowBrowseDialog(channel, newItems);
                    }
                }
                // If a file was selected.
                else {
                    // A file click closes the dialog, loads the file's path onto the channel, then
                    // refreshes the list.
                    dialog.cancel();
                    tvSR.LoadMedia(channel, bi.Path);
                    // Refresh UI.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RefreshChannels();
                        }
                    });
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    //////////////////////////////////////////////////////
    // Main menu.
    //////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.miSettings:
                showSettings();
                result = true;
                break;

            case R.id.miRefresh:
                // A manual refresh works even when auto refresh is off, but it still needs an
                // address that passes HostAddressLooksGood.
                RefreshChannels();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    //////////////////////////////////////////////////////
    // Main application.
    //////////////////////////////////////////////////////

    private void EnableRefreshTimer() {
        // No timer is scheduled when the delay setting is 0 or less.
        if (appSettings.AutoRefreshChannels) {
            // Any previous timer is cancelled first. A replaced timer that was never cancelled
            // would keep firing with no reference left to stop it.
            DisableRefreshTimer();
            RefreshTimer = new Timer();
            // scheduleAtFixedRate calls RefreshChannels on the timer's own thread. The first run
            // and the period both equal the delay in ms, e.g. a 5 second setting gives 5000 ms.
            RefreshTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    RefreshChannels();
                }
            }, appSettings.ChannelRefreshDelay * 1000, appSettings.ChannelRefreshDelay * 1000);
        }
    }

    /**
     * Does nothing when no timer exists, so callers don't need to check first. After a cancel the
     * field is null, so the next EnableRefreshTimer builds a new Timer.
     */
    private void DisableRefreshTimer() {
        if (RefreshTimer != null) {
            RefreshTimer.cancel();
            RefreshTimer = null;
        }
    }

    /**
     * Fetches the channel list when the host address looks usable and shows it in the list view.
     * It may run on any thread, so all view work is posted to the UI thread. A pending LastError
     * from an earlier request is handled first: the timer stops, the error is cleared and a dialog
     * is shown instead of fetching.
     */
    private void RefreshChannels() {
        try {
            if (HostAddressLooksGood()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Main.this.setProgressBarIndeterminateVisibility(true);
                    };
                });

                // The spinner switched on above is switched off in the finally block, on every
                // path through this try.
                try {
                    // If we received an errored status, display an error dialog.
                    // User can choose if they want to retry or configure.
                    if (tvSR.LastError.length() != 0) {
                        // Retry and cancel both restart the timer through EnableRefreshTimer.
                        // Settings and Exit leave it stopped.
                        DisableRefreshTimer();

                        // Clear error status.
                        tvSR.ResetErrorStatus();

                        // Show dialog.
                        Main.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                                builder.setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(R.string.app_name)
                                        .setMessage(R.string.error_receiving_channels)
                                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry runs in a click handler on the UI thread, so
                                                // this refresh, its fetch included, runs there too.
                                                RefreshChannels();
                                                EnableRefreshTimer();
                                            }
                                        })
                                        .setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Settings leaves the timer stopped. When this
                                                // activity resumes, LoadSettings reloads the
                                                // preferences and restarts the timer.
                                                showSettings();
                                            }
                                        })
                                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Main.this.finish();
                                            }
                                        })
                                        .setCancelable(true)
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                RefreshChannels();
                                                EnableRefreshTimer();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });

                        // Don't parse since we don't have valid data.
                        return;
                    }

                    final ArrayList<ChannelInfo> ci = tvSR.GetChannelInfo();

                    // Only update the UI if the channel info listing did not error.
                    if (tvSR.LastCommandErrored == false) {
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Refilled in place rather than replaced, because the adapter holds
                                // this same list object; on the UI thread, as the list view reads it.
                                Channels.clear();
                                for (ChannelInfo c : ci) {
                                    Channels.add(c);
                                }

                                // The first successful fetch creates the adapter over Channels;
                                // later fetches only notify it that the data changed.
                                ChannelArrayAdapter adapter = (ChannelArrayAdapter) lstChannels.getAdapter();
                                if (adapter == null) {
                                    lstChannels.setAdapter(new ChannelArrayAdapter(getBaseContext(), R.layout.channel_row, Channels));
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } finally {
                    // Runs on every path through the try, including the early return after a
                    // pending error, so the spinner is switched off.
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            Main.this.setProgressBarIndeterminateVisibility(false);
                        };
                    });
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Settings activity. This screen then pauses, which stops the timer, and reloads its
     * settings in onResume.
     */
    private void showSettings() {
        Intent intent = new Intent(this, Settings.class);
        startActivity(intent);
    }

    //////////////////////////////////////////////////////
    // Application settings.
    //////////////////////////////////////////////////////

    private boolean HostAddressLooksGood() {
        // Expect something else other than the default for the host address.
        return !appSettings.HostAddress.equals("0.0.0.0") && !appSettings.HostAddress.equals("Your_PC_Name")
                && !appSettings.HostAddress.equals("");
    }

    /**
     * Stops the timer and reloads the preferences. Only when the address passes
     * HostAddressLooksGood does it copy the address, port and timeouts into the requester and
     * restart the timer; otherwise the requester keeps its earlier values and no timer runs. A
     * non-numeric stored port, timeout or delay throws out of LoadFromSharedPreferences here.
     */
    private void LoadSettings() {
        DisableRefreshTimer();

        // Load UI settings.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        appSettings.LoadFromSharedPreferences(p);

        if (HostAddressLooksGood()) {
            // Apply to all connections.
            tvSR.Address = appSettings.HostAddress;
            // Use the port specific cmd listener port for MTVS.
            tvSR.Port = appSettings.HostPort;

            // Both timeouts are copied as stored; their defaults in ApplicationSettings are 1000
            // and 2000.
            tvSR.ConnectionTimeout = appSettings.ConnectionTimeout;
            tvSR.ReadTimeout = appSettings.ReadTimeout;

            // Automatically refresh the channel listing.
            EnableRefreshTimer();
        }
    }
}
