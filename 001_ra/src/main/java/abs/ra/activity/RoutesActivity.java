/*
 * Lists the routes stored for the current mobile device and a count of transactions awaiting
 * upload; both are reloaded from the database on every resume. Tapping a row opens
 * RouteDetailsActivity for the route at that position. The sync item uploads all pending
 * transactions unless an upload is running or the overwrite question is open. As the yes/no dialog
 * listener, it stores the answer in RouteDTO's static field and resumes the task held in
 * RouteDTO.sourceTask.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.fragment.QuestionYesNoDialog;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservices.UploadWorkerProcess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes of this device. Sync uploads every transaction not exported yet, then downloads new
 * routes; the question whether to overwrite a stored route can open over it meanwhile.
 */
public class RoutesActivity extends Activity implements QuestionYesNoDialog.QuestionYesNoDialogListener
{
	private ListView listRoutes;
	private TextView txtSyncStatus;
	private List<RouteDTO> routes = new ArrayList<RouteDTO>();
	private AsyncTaskManager taskManager = new AsyncTaskManager();
	/**
	 * True while the overwrite question is showing. It is set through setQuestionYesNoPopVisible,
	 * cleared when the question is answered, and blocks a new sync meanwhile.
	 */
	private boolean questionYesNoPopVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routes);
		listRoutes = (ListView) findViewById(R.id.listRoutes);
		txtSyncStatus = (TextView) findViewById(R.id.txtSyncStatus);
		listRoutes.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, RouteDetailsActivity.class);
			// position indexes routes, which refreshData fills in the same order as the adapter
			// lines.
			intent.putExtra(RouteDetailsActivity.PARAM_ROUTE_ID, routes.get(position).getId());
			startActivity(intent);
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// No route is current while the list is in front.
		RouteAssistantApp.setCurrentRouteID(-1);
		refreshData();
		refreshSyncStatus();
	}

	public void refreshData()
	{
		routes = DatabaseHelper.getInstance().getRouteDbMgr().getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID());
		List<String> lines = new ArrayList<String>();
		for (RouteDTO route : routes)
		{
			// Each row has two lines: number and description, then driving date, route status and
			// sync status.
			lines.add(route.getRouteNumber() + " " + route.getRouteDescription() + "\n"
					+ ABSDateUtils.formatDateUsingDeviceSettings(this, ABSDateUtils.fromLongToLocalDate(route.getDrivingDate()).atStartOfDay(), false)
					+ " - " + route.getRouteStatusDescription(this) + " - " + getSyncStatusDescription(route.getSyncStatus()));
		}
		listRoutes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	private String getSyncStatusDescription(String syncStatus)
	{
		if (RouteDTO.SYNCSTATUS_EXPORTED.equals(syncStatus))
		{
			return getString(R.string.syncStatusExported);
		}
		// Any status other than exported or ready for export, including null, is shown as not
		// exported.
		return getString(RouteDTO.SYNCSTATUS_READY_FOR__EXPORT.equals(syncStatus) ? R.string.syncStatusReadyForExport : R.string.syncStatusNotExported);
	}

	/**
	 * Shows how many transactions wait for upload.
	 */
	public void refreshSyncStatus()
	{
		// null asks for the pending transactions of all routes, as the sync action does too.
		int pending = DatabaseHelper.getInstance().getTransactionDBManager().getNotExportedTransactions(null).size();
		txtSyncStatus.setText(getString(R.string.txtPendingTransactions, pending));
	}

	public void setQuestionYesNoPopVisible(boolean visible)
	{
		questionYesNoPopVisible = visible;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_routes_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_sync)
		{
			// Both guards must pass; a tap while an upload runs or the question is open does
			// nothing but is still consumed.
			if (!RouteAssistantApp.isUploadWithAutosyncInProgress() && !questionYesNoPopVisible)
			{
				RouteAssistantApp.setUploadWithAutosyncInProgress(true);
				List<TransactionDTO> transactions = DatabaseHelper.getInstance().getTransactionDBManager().getNotExportedTransactions(null);
				UploadWorkerProcess.callUploadTransactionsWebService(this, taskManager, null, transactions, true, getString(R.string.msgUploadingData));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void actionYes()
	{
		answerOverwriteQuestion(true);
	}

	@Override
	public void actionNo()
	{
		answerOverwriteQuestion(false);
	}

	private void answerOverwriteQuestion(boolean overwrite)
	{
		// Cleared first, so sync is allowed again even when no task is waiting.
		setQuestionYesNoPopVisible(false);
		// With no waiting task, the answer is dropped.
		if (RouteDTO.sourceTask != null)
		{
			// Stored before resume, because the resumed task reads this field.
			RouteDTO.isUserAgreedOverwriteExistingRoute = overwrite;
			RouteDTO.sourceTask.resume();
		}
	}
}
