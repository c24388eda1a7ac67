/*
 * Loading screen that queues textures for loading one at a time and, once finish has been called,
 * switches to nextScreen as soon as every texture reports loaded. Until finish, a queued texture
 * is only held. In the FINISH state each update posts the held texture as a DO_LOAD_TEXTURE
 * message and frees the slot for the next one.
 */
package welritor.dev.EngineCore;

public class LoaderRScreen extends SavedRScreen {


	private enum LoadingScreenState {
		ANIMATION,
		FINISH
	};

	private Screen nextScreen;
	private LoadingScreenState loadingScreenState = LoadingScreenState.ANIMATION;
	private Texture queryTexture = null;

	public void setNextScreen (Screen screen) {
		nextScreen = screen;
	}

	@Override
	protected void onGlDispose () {
	}

	@Override
	protected boolean queryLoadTexture (Texture texture) {

		// Only one texture can wait in the slot. A second request before loadTexture has posted
		// the first throws, and this can happen before finish, because nothing is posted during
		// ANIMATION.
		if (queryTexture != null)
			throw new RuntimeException("Предыдущая текстура не была загружена.");
		queryTexture = texture;
		return true;
	}

	@Override
	public void update (float deltaTime) {

		switch (loadingScreenState) {
		case FINISH:						{
			if (TextureMgr.isAllTexturesLoaded()) {
				if (nextScreen == null)
					throw new NullPointerException("nextScreen == null: "
					+ getClass().getName());
				// setNextScreen must be called before the loads complete, or this throws.
				Engine.setActiveScreen(nextScreen);
			} else
							loadTexture();
			break;
		}
		default:								{
			break;
		}
		}

		super.update(deltaTime);
	}

	public void loadTexture () {

		if (queryTexture != null) {
			Engine.addMsg(Engine.GlMsgType.DO_LOAD_TEXTURE, queryTexture);
			queryTexture = null;
		}
	}

	public void finish () {
		loadingScreenState = LoadingScreenState.FINISH;
	}

}
