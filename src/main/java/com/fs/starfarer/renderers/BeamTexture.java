package com.fs.starfarer.renderers;

/**
 * The built-in beam textures: a fringe and a core image each. The one enum for the weapon
 * loader's BeamRenderer.TextureType and BeamRenderer's nested BeamTexture.
 */
public enum BeamTexture {

	SMOOTH("graphics/fx/beamfringeb.png",
			"graphics/fx/beamcoreb.png"),

	MEDIUM("graphics/fx/beamfringec.png",
			"graphics/fx/beamcorec.png"),

	ROUGH("graphics/fx/beamfringe.png",
			"graphics/fx/beamcore.png"),

	CHUNKY("graphics/fx/beam_chunky_fringe.png", "graphics/fx/beam_chunky_core.png"),
	ROUGH2("graphics/fx/beam_rough2_fringe.png", "graphics/fx/beam_rough2_core.png"),
	WEAVE("graphics/fx/beam_weave_fringe.png", "graphics/fx/beam_weave_core.png"),
	LASER("graphics/fx/beam_laser_fringe.png", "graphics/fx/beam_laser_core.png")
	;

	private String fringePath;
	private String corePath;

	BeamTexture(String fringePath, String corePath) {
		this.fringePath = fringePath;
		this.corePath = corePath;
	}

	public String getFringePath() {
		return fringePath;
	}

	public String getCorePath() {
		return corePath;
	}
}
