import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Stand-in for the monitoring server (host): its encoder for saved passwords (Base64 here).
public class Aaaa_fq {

	public static String av(String plain) throws IOException {
		if (plain == null) {
			throw new IOException("Nothing to encode.");
		}
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	public static String aw(String encoded) throws IOException {
		if (encoded == null) {
			throw new IOException("Nothing to decode.");
		}
		try {
			return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
