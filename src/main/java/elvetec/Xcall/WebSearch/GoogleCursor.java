package elvetec.Xcall.WebSearch;

/**
 * Gson binding for responseData.cursor of the search API reply.
 */
public class GoogleCursor {
	private String estimatedResultCount ;

	public String getEstimatedResultCount() {
		return estimatedResultCount;
	}
}
