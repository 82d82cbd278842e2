/*
 * Reply codes that callers compare against a reply's error code string.
 */
package abs.ra.webservices.soap;

public enum ErrorCodesEnum
{
	CODE_OK("OK"),
	CODE_ROUTE_STATUS_NODATAFOUND("ERR_ROUTE_002");

	private final String errorCode;

	ErrorCodesEnum(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
