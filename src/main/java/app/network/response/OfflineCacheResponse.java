package app.network.response;

/**
 * Reply of the lapi (passport) server calls: the same code/msg/result as ApiResponse, so the
 * session checks of ErrorHandler apply to it too.
 */
public class OfflineCacheResponse extends ApiResponse {
}
