package ru.torteza.pos.sberbio;

import ru.torteza.pos.TortezaPosException;

public interface SberBioListener
{
    void addProblemListener(SberBioOperation sberBioOperation) throws TortezaPosException;
}
