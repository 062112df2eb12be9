/*
 * Serializable holder for a numeric code, a return code and a status string, with plain accessors;
 * the fields are also public and can be set directly.
 */
package unnamed;

import java.io.Serializable;

public final class ApiResponse3 implements Serializable {
	public int code;
	public int returnCode;
	public String status;

	public ApiResponse3() {
	}

	public final int getCode() {
		return code;
	}

	public final int getReturnCode() {
		return returnCode;
	}

	public final String getStatus() {
		return status;
	}

	public final void setCode(int value) {
		code = value;
	}

	public final void setReturnCode(int value) {
		returnCode = value;
	}

	public final void setStatus(String value) {
		status = value;
	}
}
