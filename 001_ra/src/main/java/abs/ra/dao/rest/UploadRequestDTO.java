/*
 * REST upload body: the device fields from DownloadRequestDTO plus the transactions to send, which
 * Gson serializes under "TL".
 */
package abs.ra.dao.rest;

import abs.ra.dao.TransactionDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadRequestDTO extends DownloadRequestDTO
{
    @SerializedName("TL")
    private List<TransactionDTO> transactionList;

    public void setTransactionList(List<TransactionDTO> transactionList)
    {
        this.transactionList = transactionList;
    }
}
