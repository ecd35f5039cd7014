package ru.torteza.pos.sberbio.marker;

// Интерфейс-маркер без методов
public interface SberBioMarker
{
}
