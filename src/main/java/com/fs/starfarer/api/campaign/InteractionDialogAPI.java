package com.fs.starfarer.api.campaign;

/** The campaign's interaction dialog; its members come with the dialog. */
public interface InteractionDialogAPI {
}
