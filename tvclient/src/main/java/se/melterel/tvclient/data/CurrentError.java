package se.melterel.tvclient.data;

/**
 * The code and description of the last error the NiN server answered with; DataProvider holds it.
 */
public class CurrentError {

	private String code = null;
	private String description = null;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
