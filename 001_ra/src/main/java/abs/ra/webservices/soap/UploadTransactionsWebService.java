/*
 * Builds an uploadTransactions request with the caller's identity and a TL list holding one
 * transaction element per transaction. The reply comes back as its string form, which
 * UploadWorkerProcess.onSuccessfullyUpload receives.
 */
package abs.ra.webservices.soap;

import abs.ra.dao.TransactionDTO;

import android.content.Context;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends the driver's transactions; the reply is "OK", "OK:" with the routes already settled, or an
 * error code.
 */
public class UploadTransactionsWebService extends AbstractWebService<String>
{
	public UploadTransactionsWebService(Context context)
	{
		super(context, "uploadTransactions");
	}

	public SoapObject createRequest(String appVersion, String userName, String password, String plantCode, String pdaCode, List<TransactionDTO> transactions)
	{
		SoapObject transactionList = new SoapObject(NAMESPACE, "TL");
		for (TransactionDTO transaction : transactions)
		{
			// Type, amount and date go as TT, AM and TD. The transaction is tied to the back
			// office's stop and route by their original ids, OSID and ORID, not by the local ids.
			transactionList.addProperty("transaction", new SoapObject(NAMESPACE, "transaction")
					.addAttribute("TT", transaction.getTransactionType()).addAttribute("AM", transaction.getAmount())
					.addAttribute("TD", transaction.getTransactionDate()).addAttribute("OSID", transaction.getOriginalStopID())
					.addAttribute("ORID", transaction.getOriginalRouteID()));
		}
		return newRequest(appVersion, userName, password, plantCode, pdaCode).addProperty("TL", transactionList);
	}

	@Override
	protected String parseResponse(Object response)
	{
		return String.valueOf(response);
	}
}
