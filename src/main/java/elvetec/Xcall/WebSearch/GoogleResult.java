package elvetec.Xcall.WebSearch;

/**
 * Gson binding for one entry of responseData.results of the search API reply; no field of it is
 * read.
 */
public class GoogleResult {
}
