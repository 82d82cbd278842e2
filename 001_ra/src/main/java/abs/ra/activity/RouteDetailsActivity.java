/*
 * Shows one stored route, looked up by the id passed in PARAM_ROUTE_ID, and marks it as the
 * current route in RouteAssistantApp. The options menu has a status item whose title is rebuilt
 * each time the menu is prepared. It also has an upload item that sends this route's
 * not-yet-exported transactions through UploadWorkerProcess with this activity's AsyncTaskManager.
 * The shared autosync flag in RouteAssistantApp keeps a second upload from starting while one
 * runs.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservices.UploadWorkerProcess;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

/**
 * One route. Its menu shows the route status and uploads the route's transactions.
 */
public class RouteDetailsActivity extends Activity
{
	public static final String PARAM_ROUTE_ID = "PARAM_ROUTE_ID";

	private RouteDTO route;
	private final AsyncTaskManager taskManager = new AsyncTaskManager();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_details);
		route = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(getIntent().getLongExtra(PARAM_ROUTE_ID, -1));
		// This id names the route until RoutesActivity resumes and resets it to -1.
		RouteAssistantApp.setCurrentRouteID(route.getId());
		((TextView) findViewById(R.id.txtRouteDetails)).setText(getString(R.string.txtRouteDetails, route.getRouteNumber(), route.getRouteDescription(),
				ABSDateUtils.formatDateUsingDeviceSettings(this, ABSDateUtils.fromLongToLocalDate(route.getDrivingDate()).atStartOfDay(), false),
				route.getRouteManName(), route.getTruckDescription(), route.getTotalStops()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_route_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Refreshes the route status item; an upload calls invalidateOptionsMenu to get here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		String status = route.getRouteStatusDescription(this);
		// -1 marks a route never uploaded. Otherwise the epoch-millisecond stamp is converted to a
		// local date-time in the device's default zone and appended after " - ".
		if (route.getLastUploadTimeStamp() != -1)
		{
			LocalDateTime uploaded = LocalDateTime.ofInstant(Instant.ofEpochMilli(route.getLastUploadTimeStamp()), ZoneId.systemDefault());
			status += " - " + getString(R.string.txtLastUpload, ABSDateUtils.formatDateUsingDeviceSettings(this, uploaded, true));
		}
		menu.findItem(R.id.action_route_status).setTitle(status);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_upload)
		{
			if (!RouteAssistantApp.isUploadWithAutosyncInProgress())
			{
				// Set before the upload starts so that a second tap is ignored; this method never
				// clears it.
				RouteAssistantApp.setUploadWithAutosyncInProgress(true);
				// Only this route's transactions are passed, whereas RoutesActivity passes null to
				// take those of all routes.
				List<TransactionDTO> transactions = DatabaseHelper.getInstance().getTransactionDBManager().getNotExportedTransactions(route);
				UploadWorkerProcess.callUploadTransactionsWebService(this, taskManager, route, transactions, true, getString(R.string.msgUploadingData));
			}
			// The item counts as handled even when an upload is already running, so that tap is
			// dropped silently.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
